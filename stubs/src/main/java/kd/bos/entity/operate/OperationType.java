// Stand-in for the platform's operation type: key, model types, and the web API and service classes of one kind of operation.
package kd.bos.entity.operate;

import java.util.Set;

public class OperationType {
	private String key;
	private String operationType;
	private String modelType;
	private String webApiClass;
	private String opServiceClass;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getOperationType() {
		return operationType;
	}

	public void setOperationType(String operationType) {
		this.operationType = operationType;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getWebApiClass() {
		return webApiClass;
	}

	public void setWebApiClass(String webApiClass) {
		this.webApiClass = webApiClass;
	}

	public String getOpServiceClass() {
		return opServiceClass;
	}

	public void setOpServiceClass(String opServiceClass) {
		this.opServiceClass = opServiceClass;
	}

	/** Offered to the model types listed (comma separated); a type without a list is offered to all. */
	public boolean isForModelTypes(Set<String> modelTypes) {
		if (modelType == null || modelType.trim().isEmpty() || modelTypes == null || modelTypes.isEmpty()) {
			return true;
		}
		for (String m : modelType.split(",")) {
			if (modelTypes.contains(m.trim())) {
				return true;
			}
		}
		return false;
	}
}
