/*
 * Describes an organisation field in entity design metadata and turns it into runtime objects.
 * createDynamicProperty picks MainOrgProp or OrgProp, and createServerEditor picks MainOrgEdit or
 * OrgEdit, both by comparing this field's id with the root entity's main org, so entityMetadata
 * must be set before either runs. setDynamicProperty then copies org functions, F7 style, relation
 * and view scheme onto the property. The relation list is read in two places: its first item feeds
 * the binder map and its last item feeds the runtime property.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntityTreeNode;
import kd.bos.entity.property.FieldDefValue;
import kd.bos.entity.property.FieldDefValueType;
import kd.bos.entity.property.MainOrgProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.org.OrgRelationItem;
import kd.bos.entity.property.org.OrgRelationItemOrg;
import kd.bos.entity.property.org.OrgViewSchemeProp;
import kd.bos.form.field.MainOrgEdit;
import kd.bos.form.field.OrgEdit;
import kd.bos.metadata.entity.fielddefvalue.DefValueDesign;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class OrgField extends BasedataField {

	public OrgField() {
		// Starts the inherited default value type at 0; buildFieldDefValue may later replace the
		// built default with a variable.
		this.defValueType = 0;
	}
	private String orgFuncs;
	private int f7Style;
	/**
	 * Only the first item (for binder keys) and the last item (for the runtime property) are read
	 * here; both readers also accept a null or empty list.
	 */
	private List<OrgRelationItem> orgRelation = new ArrayList<OrgRelationItem>();
	private OrgViewSchemeProp orgViewScheme = new OrgViewSchemeProp();

	@Override
	public void addBinderMap(Map<String, List<String>> binderMap, String fieldApKey) {
		super.addBinderMap(binderMap, fieldApKey);

		// After the normal bindings, the field is also bound to the delegate of the org named by
		// the first relation item. For example, org number "org1" adds key "org1.delegate" for
		// fieldApKey; with no relation or a blank number nothing extra is added.
		String orgDesKey = getOrgDelegateRelationDesOrgKey();
		if (StringUtils.isNotBlank(orgDesKey)) {
			String baseOrgKey = orgDesKey + ".delegate";
			addBinderMap(binderMap, baseOrgKey, fieldApKey);
		}
	}

	/**
	 * Returns null for a null or empty relation list, or when the first item has no org.
	 */
	private String getOrgDelegateRelationDesOrgKey() {
		String orgDesKey = null;
		List<OrgRelationItem> lstRelation = getOrgRelation();
		if (lstRelation != null && !lstRelation.isEmpty()) {
			OrgRelationItem item = lstRelation.get(0);
			OrgRelationItemOrg orgDes = item.getOrg();
			if (orgDes != null) {
				orgDesKey = orgDes.getNumber();
			}
		}
		return orgDesKey;
	}

	@SimplePropertyAttribute(name = "OrgFuncs")
	public String getOrgFuncs() {
		return orgFuncs;
	}

	public void setOrgFuncs(String orgFuncs) {
		this.orgFuncs = orgFuncs;
	}

	@SimplePropertyAttribute
	public int getF7Style() {
		return f7Style;
	}

	public void setF7Style(int f7Style) {
		this.f7Style = f7Style;
	}

	@CollectionPropertyAttribute(name = "OrgRelation", collectionItemPropertyType = OrgRelationItem.class)
	public List<OrgRelationItem> getOrgRelation() {
		return orgRelation;
	}

	public void setOrgRelation(List<OrgRelationItem> orgRelation) {
		this.orgRelation = orgRelation;
	}

	@ComplexPropertyAttribute(name = "OrgViewScheme")
	public OrgViewSchemeProp getOrgViewScheme() {
		return orgViewScheme;
	}

	public void setOrgViewScheme(OrgViewSchemeProp orgViewScheme) {
		this.orgViewScheme = orgViewScheme;
	}

	protected BasedataProp createDynamicProperty() {
		if (this.getId().equals((this.entityMetadata.getRootEntity()).getMainOrg())) {
			return new MainOrgProp();
		}
		return new OrgProp();
	}

	protected void setDynamicProperty(BasedataProp prop) {
		super.setDynamicProperty(prop);
		((OrgProp) prop).setOrgFunc(this.orgFuncs);
		((OrgProp) prop).setF7Style(getF7Style());
		// Only the last relation item reaches the runtime property, wrapped in a new list; for
		// example, three items yield a one-item list holding the third. A null or empty list is
		// passed on unchanged.
		if (orgRelation != null && !orgRelation.isEmpty()) {
			List<OrgRelationItem> relations = new ArrayList<OrgRelationItem>();
			relations.add(orgRelation.get(orgRelation.size() - 1));
			((OrgProp) prop).setOrgRelation(relations);
		} else {
			((OrgProp) prop).setOrgRelation(orgRelation);
		}

		((OrgProp) prop).setOrgViewScheme(orgViewScheme);
	}

	protected OrgEdit createServerEditor() {
		if (this.getId().equals((this.entityMetadata.getRootEntity()).getMainOrg())) {
			return new MainOrgEdit();
		}
		return new OrgEdit();
	}

	@Override
	@SimplePropertyAttribute
	public String getBaseEntityId() {
		return "73f9bf0200001dac";
	}

	public Map<String, Object> createEditor() {
		Map<String, Object> ctlRet = super.createEditor();
		// Tags the client editor map as an org control on top of the base editor settings.
		ctlRet.put("type", "org");
		return ctlRet;
	}

	private static final String FIELD_COMPARE_GROUPID = "0,1,2,7";

	public String getCompareGroupID() {
		return FIELD_COMPARE_GROUPID;
	}

	@Override
	protected String getFunctionName() {
		return "getOrg";
	}

	@Override
	protected FieldDefValue buildFieldDefValue() {
		FieldDefValue defValue2 = super.buildFieldDefValue();
		DefValueDesign defValueDesign = getDefValueDesign();
		// Without a default-value design, the base result is returned unchanged.
		if (defValueDesign == null) {
			return defValue2;
		}

		switch (defValueDesign.getFuncType()) {
		// For getCurrentOrg, the base result is discarded and replaced by a variable default whose
		// variable name is the design's function parameter and whose function name is
		// getCurrentOrg; every other function type keeps the base result.
		case "getCurrentOrg":
			String orgId = defValueDesign.getFuncParameter();
			defValue2 = new FieldDefValue();
			defValue2.setDefValueType(FieldDefValueType.Variable);
			defValue2.setVarName(getDefValueDesign().getFuncParameter());
			defValue2.setFuncName("getCurrentOrg");
		default:
			break;
		}

		return defValue2;
	}

	@Override
	void initEntityTreeNode(EntityTreeNode entityTreeNode) {
		// The longnumber and fullname entry references are registered before the base
		// initialisation runs.
		entityTreeNode.setIncludeEntry(true);
		entityTreeNode.setNeedAddEntryRefField(true);
		entityTreeNode.addEntryRefField("longnumber");
		entityTreeNode.addEntryRefField("fullname");
		super.initEntityTreeNode(entityTreeNode);
	}
}
