// Stand-in for the platform's reference property: holds a row of another entity (named by number in BaseEntityId); its complex type is that entity's type reduced to the referenced properties, resolved on first use.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicComplexProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.RefPropType;
import kd.bos.entity.filter.FilterField;

public class BasedataProp extends DynamicComplexProperty implements IFieldHandle, IBasedataField {
	private String baseEntityId;
	private int features;
	private boolean mustInput;
	private boolean ignoreRefCheck;
	private String displayProp;
	private String editSearchProp;
	private String orgFunc;
	private String orgProp;
	private String defValue;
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

	@SimplePropertyAttribute(name = "IgnoreRefCheck")
	public boolean isIgnoreRefCheck() {
		return ignoreRefCheck;
	}

	public void setIgnoreRefCheck(boolean ignoreRefCheck) {
		this.ignoreRefCheck = ignoreRefCheck;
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

	@SimplePropertyAttribute(name = "DefValue")
	public String getDefValue() {
		return defValue;
	}

	public void setDefValue(String defValue) {
		this.defValue = defValue;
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

	/**
	 * The referenced entity's type with the properties that the owning main type lists for it (its RefPropTypes); null
	 * when the referenced entity has no runtime type.
	 */
	@Override
	public DynamicObjectType getComplexType() {
		if (complexType == null && baseEntityId != null && !baseEntityId.isEmpty()) {
			complexType = EntityMetadataCache.tryGetSubDataEntityType(baseEntityId, getRefProps());
		}
		return complexType;
	}

	private List<String> getRefProps() {
		IDataEntityType owner = parent;
		while (owner != null && !(owner instanceof MainEntityType)) {
			owner = owner.getParent();
		}
		if (owner != null) {
			for (RefPropType ref : ((MainEntityType) owner).getRefPropTypes()) {
				if (baseEntityId.equals(ref.getId()) && ref.getProps() != null && !ref.getProps().isEmpty()) {
					List<String> props = new ArrayList<>();
					Collections.addAll(props, ref.getProps().split(","));
					return props;
				}
			}
		}
		return new ArrayList<>(0);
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

	/** The reference itself, then one filter field per simple property of the referenced type. */
	@Override
	public List<FilterField> createFilterFields(MainEntityType mainType) {
		List<FilterField> list = new ArrayList<>();
		list.add(new FilterField(mainType, this));
		DynamicObjectType type = getComplexType();
		if (type != null) {
			for (IDataEntityProperty p : type.getProperties()) {
				if (p instanceof FieldProp && !((FieldProp) p).isPrimaryKey()) {
					list.add(new FilterField(mainType, this, p));
				}
			}
		}
		return list;
	}
}
