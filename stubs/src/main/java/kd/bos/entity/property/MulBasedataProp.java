// Stand-in for the platform's multi-reference property: rows (own table) each holding one reference (the BasedataProp of the item type).
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IComplexProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicCollectionProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterField;

public class MulBasedataProp extends DynamicCollectionProperty implements IFieldHandle, IBasedataField {
	private String baseEntityId;
	private int features;
	private boolean mustInput;
	private String displayProp;
	private String editSearchProp;
	private String orgFunc;
	private String orgProp;
	private FieldDefValue defValue2;
	private boolean showUsed;

	@SimplePropertyAttribute(name = "BaseEntityId")
	public String getBaseEntityId() {
		return baseEntityId;
	}

	public void setBaseEntityId(String baseEntityId) {
		this.baseEntityId = baseEntityId;
	}

	@SimplePropertyAttribute(name = "Features")
	public int getFeatures() {
		return features;
	}

	public void setFeatures(int features) {
		this.features = features;
	}

	@SimplePropertyAttribute(name = "MustInput")
	public boolean isMustInput() {
		return mustInput;
	}

	public void setMustInput(boolean mustInput) {
		this.mustInput = mustInput;
	}

	@SimplePropertyAttribute(name = "DisplayProp")
	public String getDisplayProp() {
		return displayProp;
	}

	public void setDisplayProp(String displayProp) {
		this.displayProp = displayProp;
	}

	@SimplePropertyAttribute(name = "EditSearchProp")
	public String getEditSearchProp() {
		return editSearchProp;
	}

	public void setEditSearchProp(String editSearchProp) {
		this.editSearchProp = editSearchProp;
	}

	@SimplePropertyAttribute(name = "OrgFunc")
	public String getOrgFunc() {
		return orgFunc;
	}

	public void setOrgFunc(String orgFunc) {
		this.orgFunc = orgFunc;
	}

	@SimplePropertyAttribute(name = "OrgProp")
	public String getOrgProp() {
		return orgProp;
	}

	public void setOrgProp(String orgProp) {
		this.orgProp = orgProp;
	}

	@ComplexPropertyAttribute(name = "DefValue2")
	public FieldDefValue getDefValue2() {
		return defValue2;
	}

	public void setDefValue2(FieldDefValue defValue2) {
		this.defValue2 = defValue2;
	}

	@SimplePropertyAttribute(name = "ShowUsed")
	public boolean isShowUsed() {
		return showUsed;
	}

	public void setShowUsed(boolean showUsed) {
		this.showUsed = showUsed;
	}

	public MulBasedataProp() {
	}

	public MulBasedataProp(String name, DynamicObjectType itemType) {
		super(name, itemType);
	}

	/** The reference property of the rows. */
	public IComplexProperty getRefBaseProp() {
		if (itemType != null) {
			for (IDataEntityProperty p : itemType.getProperties()) {
				if (p instanceof BasedataProp) {
					return (BasedataProp) p;
				}
			}
		}
		return null;
	}

	@Override
	public boolean isSysField() {
		return false;
	}

	@Override
	public String getFilterControlType() {
		return "basedata";
	}

	@Override
	public String getCompareGroupID() {
		return "0,1,2";
	}

	@Override
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> list = new ArrayList<>(1);
		list.add(new FilterField(mainType, this));
		return list;
	}
}
