/*
 * Root entity of a bill: a main entity stored in its own table (TableName) with a primary key
 * column (PkFieldName, long or, for PkType 0, varchar). Its runtime type is a BillEntityType that
 * carries the table alias, the primary key "id", the bill number property (key of the BillNoField)
 * and the link entries of the link set. It also holds the bill's link sets, signature rules, bill
 * parameter and organisation relations.
 */
package kd.bos.metadata.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicSimpleProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ca.CertRule;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.property.org.OrgRelationConfig;
import kd.bos.metadata.entity.businessfield.BillNoField;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class BillEntity extends MainEntity {
	private String pkFieldName = "FId";
	private LinkSet linkSet;
	private CtLinkSet ctLinkSet;
	private String billParameter;
	private List<CertRule> signField = new ArrayList<>();
	private List<OrgRelationConfig> orgRelationConfigList = new ArrayList<>();

	@SimplePropertyAttribute(name = "PkFieldName")
	@DefaultValueAttribute("FId")
	public String getPkFieldName() {
		return pkFieldName;
	}

	public void setPkFieldName(String pkFieldName) {
		this.pkFieldName = pkFieldName;
	}

	@ComplexPropertyAttribute(name = "LinkSet")
	public LinkSet getLinkSet() {
		return linkSet;
	}

	public void setLinkSet(LinkSet linkSet) {
		this.linkSet = linkSet;
	}

	@ComplexPropertyAttribute(name = "CtLinkSet")
	public CtLinkSet getCtLinkSet() {
		return ctLinkSet;
	}

	public void setCtLinkSet(CtLinkSet ctLinkSet) {
		this.ctLinkSet = ctLinkSet;
	}

	/** Bill parameter settings as JSON text, published as the BillParameter runtime record. */
	@SimplePropertyAttribute(name = "BillParameter")
	public String getBillParameter() {
		return billParameter;
	}

	public void setBillParameter(String billParameter) {
		this.billParameter = billParameter;
	}

	@CollectionPropertyAttribute(name = "SignField", collectionItemPropertyType = CertRule.class)
	public List<CertRule> getSignField() {
		return signField;
	}

	@CollectionPropertyAttribute(name = "OrgRelationConfigList", collectionItemPropertyType = OrgRelationConfig.class)
	public List<OrgRelationConfig> getOrgRelationConfigList() {
		return orgRelationConfigList;
	}

	/** Key of the bill number field among the root's items; null when there is none. */
	public String getBillNo() {
		for (EntityItem<?> item : getItems()) {
			if (item instanceof BillNoField) {
				return item.getKey();
			}
		}
		return null;
	}

	@Override
	protected MainEntityType createDataEntityType() {
		return new BillEntityType();
	}

	@Override
	protected void registerProperties(MainEntityType dt) {
		super.registerProperties(dt);
		dt.setAlias(getTableName());
		DynamicSimpleProperty pk = getPkType() == 0 ? new VarcharProp() : new LongProp();
		pk.setName("id");
		pk.setAlias(StringUtils.isBlank(getTableName()) ? "" : pkFieldName);
		pk.setDbIgnore(StringUtils.isBlank(getTableName()));
		pk.setPrimaryKey(true);
		dt.registerSimpleProperty(pk);
		if (dt instanceof BillEntityType) {
			BillEntityType billType = (BillEntityType) dt;
			billType.setBillNo(getBillNo());
			if (linkSet != null) {
				for (LinkSetItem item : linkSet.getItems()) {
					item.registLinkEntryProp(entityMetadata, billType);
				}
			}
		}
	}
}
