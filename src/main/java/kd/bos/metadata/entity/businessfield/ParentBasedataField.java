/*
 * Design-time field for tree-style base data whose parent is its own entity. It builds a
 * ParentBasedataProp from the tree display flag, the long-number delimiter and the inherited
 * refresh flag, and uses a ParentBasedataEdit as its server editor. Its base entity is not
 * configured but resolved from the root entity.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ParentBasedataProp;
import kd.bos.form.field.ParentBasedataEdit;
import kd.bos.metadata.MetaBuildContext;
import kd.bos.metadata.dao.MetadataReader;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ParentBasedataField extends GroupField {
	public ParentBasedataField() {
		this.defValueType = 0;
	}
	private boolean showTreeNow = true;
	/**
	 * Separator between levels in long numbers; the field default "." matches the annotation
	 * default.
	 */
	private String longNumberDLM = ".";

	@SimplePropertyAttribute(name = "ShowTreeNow")
	@DefaultValueAttribute("true")
	public boolean isShowTreeNow() {
		return this.showTreeNow;
	}

	public void setShowTreeNow(boolean showTreeNow) {
		this.showTreeNow = showTreeNow;
	}

	protected ParentBasedataProp createDynamicProperty() {
		ParentBasedataProp parentBaseDataProp = new ParentBasedataProp();
		parentBaseDataProp.setShowTreeNow(this.showTreeNow);
		parentBaseDataProp.setLongNumberDLM(this.longNumberDLM);
		parentBaseDataProp.setNeedRefreshTree(isNeedRefreshTree());
		return parentBaseDataProp;
	}

	public String getBaseEntityId() {
		// Uses the root entity's master id when the reader finds one and the root id otherwise,
		// and passes the build context's upgrade strategy to the reader first when a context
		// exists. Without entity metadata the result is null.
		if (this.entityMetadata != null) {
			MetadataReader reader = new MetadataReader();
			MetaBuildContext context = this.entityMetadata.getBuildContext();
			if (context != null) {
				reader.setUpgradeStrategy(context.getUpgradeStrategy());
			}

			String id = this.entityMetadata.getRootEntity().getId();
			String masterId = reader.getMasterId(id);
			if (StringUtils.isBlank(masterId)) {
				return id;
			}
			return masterId;

		} else {
			return null;
		}

	}

	protected ParentBasedataEdit createServerEditor() {
		return new ParentBasedataEdit();
	}

	@SimplePropertyAttribute(name = "LongNumberDLM")
	@DefaultValueAttribute(".")
	public String getLongNumberDLM() {
		return this.longNumberDLM;
	}

	public void setLongNumberDLM(String longNumberDLM) {
		this.longNumberDLM = longNumberDLM;
	}
}
