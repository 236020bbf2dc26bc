// Stand-in for the platform's simple field property: a DynamicSimpleProperty with the field switches (features, must-input, encryption, privacy).
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

public class FieldProp extends DynamicSimpleProperty implements IFieldHandle {
	private int features;
	private boolean mustInput;
	private boolean encrypt;
	private int privacyType;

	public FieldProp() {
		this.propertyType = String.class;
	}

	@SimplePropertyAttribute(name = "Features")
	@Override
	public int getFeatures() {
		return features;
	}

	@Override
	public void setFeatures(int features) {
		this.features = features;
	}

	@SimplePropertyAttribute(name = "MustInput")
	@Override
	public boolean isMustInput() {
		return mustInput;
	}

	@Override
	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	@SimplePropertyAttribute(name = "Encrypt")
	public boolean isEncrypt() {
		return encrypt;
	}

	public void setEncrypt(boolean encrypt) {
		this.encrypt = encrypt;
	}

	@SimplePropertyAttribute(name = "PrivacyType")
	public int getPrivacyType() {
		return privacyType;
	}

	public void setPrivacyType(int privacyType) {
		this.privacyType = privacyType;
	}

	@Override
	public boolean isSysField() {
		return isPrimaryKey();
	}

	@Override
	public String getFilterControlType() {
		return "text";
	}

	@Override
	public String getCompareGroupID() {
		return "0,1,2";
	}

	/** One filter field for this property (none for a property without a name). */
	@Override
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> list = new ArrayList<>(1);
		if (name != null) {
			list.add(new FilterField(mainType, this));
		}
		return list;
	}
}
