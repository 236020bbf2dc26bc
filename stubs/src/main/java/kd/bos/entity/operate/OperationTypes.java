// Stand-in for the platform's operation type list: the registered operation types, narrowed by model type (no app or entity scoping is registered here).
package kd.bos.entity.operate;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class OperationTypes extends ArrayList<OperationType> {
	private static final long serialVersionUID = 1L;

	public OperationTypes() {
	}

	public OperationTypes(List<OperationType> types) {
		super(types);
	}

	public OperationTypes filter(Set<String> modelTypes, String appNumber, String entityNumber) {
		OperationTypes list = new OperationTypes();
		for (OperationType t : this) {
			if (t.isForModelTypes(modelTypes)) {
				list.add(t);
			}
		}
		return list;
	}

	public OperationTypes filter(Set<String> modelTypes, List<String> appNumbers, String entityNumber) {
		return filter(modelTypes, (String) null, entityNumber);
	}
}
