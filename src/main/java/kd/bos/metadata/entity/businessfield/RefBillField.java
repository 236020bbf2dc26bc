/*
 * Design-time field that references another bill. It builds RefBillProp as its runtime property
 * and RefBillEdit as its server editor, both completed by the base class's ref-bill helpers, plus
 * a client editor map that carries only flags differing from their defaults. The database column
 * type follows the referenced bill's primary key type, and the length is fixed at 36. getRefProps
 * first aligns the display, number and edit search properties with the referenced bill's
 * bill-number field, then makes sure the display property is among the returned ref props.
 */
package kd.bos.metadata.entity.businessfield;

import java.sql.Types;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.RefBillProp;
import kd.bos.entity.property.RefProp;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.RefBillEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.entity.BillEntity;
import kd.bos.metadata.entity.Entity;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class RefBillField extends AbstractRefBillField<RefBillProp> {

	/**
	 * Written to the client map as "ln" only when true.
	 */
	private boolean lableHyperlink = true;
	private boolean allowAutoList = true;
	private boolean cacheLookUpList = true;
	private boolean viewDetail = true;
	private boolean ignoreRefCheck = false;

	@Override
	public String getFilterControlType() {
		return "basedata";
	}

	private static final String FIELD_COMPARE_GROUPID = "0,1,2";

	public String getCompareGroupID() {
		return FIELD_COMPARE_GROUPID;
	}

	@SimplePropertyAttribute(name = "LableHyperlink")
	@DefaultValueAttribute("true")
	public boolean isLableHyperlink() {
		return this.lableHyperlink;
	}

	public void setLableHyperlink(boolean lableHyperlink) {
		this.lableHyperlink = lableHyperlink;
	}

	@SimplePropertyAttribute(name = "AllowAutoList")
	@DefaultValueAttribute("true")
	public boolean isAllowAutoList() {
		return this.allowAutoList;
	}

	public void setAllowAutoList(boolean allowAutoList) {
		this.allowAutoList = allowAutoList;
	}

	@SimplePropertyAttribute(name = "CacheLookUpList")
	@DefaultValueAttribute("true")
	public boolean isCacheLookUpList() {
		return this.cacheLookUpList;
	}

	public void setCacheLookUpList(boolean cacheLookUpList) {
		this.cacheLookUpList = cacheLookUpList;
	}

	@SimplePropertyAttribute(name = "ViewDetail")
	@DefaultValueAttribute("true")
	public boolean isViewDetail() {
		return this.viewDetail;
	}

	public void setViewDetail(boolean viewDetail) {
		this.viewDetail = viewDetail;
	}

	@SimplePropertyAttribute(name = "IgnoreRefCheck")
	public boolean isIgnoreRefCheck() {
		return this.ignoreRefCheck;
	}

	public void setIgnoreRefCheck(boolean ignoreRefCheck) {
		this.ignoreRefCheck = ignoreRefCheck;
	}

	public int getFieldDBType() {
		// Reads the referenced bill's metadata, using this field's build context when entity
		// metadata exists. The first BillEntity decides the result: pk type 0 gives VARCHAR, any other
		// type gives BIGINT, and NVARCHAR remains when no BillEntity is found.
		MetaBuildContext context = this.entityMetadata == null ? null : this.entityMetadata.getBuildContext();
		EntityMetadata entityMetadata = BasedataEntitymetaReader.readEntityMeta(this.getBillEntityId(), context);
		int pkType = Types.NVARCHAR;
		for (Entity<?, ?> entity : entityMetadata.getEntitys()) {
			if (entity instanceof BillEntity) {
				pkType = ((BillEntity) entity).getPkType() == 0 ? Types.VARCHAR : Types.BIGINT;
				break;
			}
		}
		return pkType;
	}

	public int getFieldLen() {
		return 36;
	}

	@Override
	protected FieldEdit createServerEditor() {
		return new RefBillEdit();
	}

	@Override
	protected void setServerEditorProperties(FieldEdit editor) {
		super.setServerEditorProperties(editor);
		// The cast holds because createServerEditor returns a RefBillEdit.
		this.setServerRefBillEditor((RefBillEdit) editor);
	}

	@Override
	protected RefBillProp createDynamicProperty() {
		return new RefBillProp();
	}

	@Override
	protected void setDynamicProperty(RefBillProp prop) {
		super.setDynamicProperty(prop);
		// Must-input and ignore-ref-check are copied before setRefBillProp fills in the ref-bill
		// specific settings.
		prop.setMustInput(this.isMustInput());
		prop.setIgnoreRefCheck(isIgnoreRefCheck());
		this.setRefBillProp(prop);
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> ctlRet = super.createEditor();
		this.setClientRefBillEditor(ctlRet);
		// "ei" carries the referenced bill's key and is sent only when both this field's metadata
		// and the referenced metadata are available.
		if (entityMetadata != null) {
			EntityMetadata em = this.getRefBillEntityMeta();
			if (em != null) {
				ctlRet.put("ei", em.getKey());
			}
		}
		if (this.lableHyperlink) {
			ctlRet.put("ln", this.lableHyperlink);
		}
		// Default-true flags are written only when false. For example, allowAutoList false adds
		// "al": false, while true adds nothing.
		if (!this.allowAutoList) {
			ctlRet.put("al", this.allowAutoList);
		}
		if (!this.cacheLookUpList) {
			ctlRet.put("cl", this.cacheLookUpList);
		}
		if (!this.viewDetail) {
			ctlRet.put("vtb", this.viewDetail);
		}
		return ctlRet;
	}

	public List<Map<String, Object>> createEntityTreeNodes(boolean isAllNode, int level) {

		return this.createRefBillTreeNodes(isAllNode, level);

	}

	@Override
	public List<RefProp> getRefProps() {
		// 自动计算【表单单据编号】字段的相关属性
		if (this.getRefBillEntityMeta() != null && this.getRefBillEntityMeta().getItems() != null) {
			for (EntityItem<?> item : this.getRefBillEntityMeta().getItems()) {
				if (item instanceof BillNoField) {
					this.setDisplayProp(item.getKey());
					this.setNumberProp(item.getKey());
					this.setEditSearchProp(item.getKey());
					break;
				}
			}
		}

		List<RefProp> refProps = super.getRefProps();

		String dispProp = this.getDisplayProp();
		if (StringUtils.isNotBlank(dispProp)) {
			// The display property is added as a bare RefProp only when no entry matches it
			// case-insensitively. For example, display "billno" with an existing "BillNo" adds
			// nothing.
			long count = refProps.stream().filter(r -> dispProp.equalsIgnoreCase(r.getName())).count();
			if (count == 0) {
				RefProp refProp = new RefProp();
				refProp.setName(dispProp);
				refProps.add(refProp);
			}
		}
		return refProps;
	}

}
