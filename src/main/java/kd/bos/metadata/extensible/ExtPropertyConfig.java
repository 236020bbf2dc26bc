/*
 * One row of an extension rule file: element type, model type, element and property name, and
 * the lock that applies to them.
 */
package kd.bos.metadata.extensible;

import java.io.Serializable;

public class ExtPropertyConfig implements Serializable {
	private static final long serialVersionUID = 6150319786237405812L;

	private String type;
	private String modelType;
	private String element;
	private String propertyName;
	private ExtLockTypeEnum extLockType = ExtLockTypeEnum.defaults;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModelType() {
		return modelType;
	}

	public void setModelType(String modelType) {
		this.modelType = modelType;
	}

	public String getElement() {
		return element;
	}

	public void setElement(String element) {
		this.element = element;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public ExtLockTypeEnum getExtLockType() {
		return extLockType;
	}

	public void setExtLockType(ExtLockTypeEnum extLockType) {
		this.extLockType = extLockType;
	}
}
