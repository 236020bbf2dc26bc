/*
 * One linked child entity of a CtLinkSet: the entity it hangs under ("billhead" for the root), its
 * key, its tracking table and a comma list of control field ids.
 */
package kd.bos.metadata.entity;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CtLinkSetItem {
	private String ctParentEntityId;
	private String ctLinkEntityKey;
	private String ctTableName;
	private String ctCtrlFldIds = "";

	@SimplePropertyAttribute(name = "CtParentEntityId", isPrimaryKey = true)
	public String getCtParentEntityId() {
		return ctParentEntityId;
	}

	public void setCtParentEntityId(String ctParentEntityId) {
		this.ctParentEntityId = ctParentEntityId;
	}

	@SimplePropertyAttribute(name = "CtLinkEntityKey")
	public String getCtLinkEntityKey() {
		return ctLinkEntityKey;
	}

	public void setCtLinkEntityKey(String ctLinkEntityKey) {
		this.ctLinkEntityKey = ctLinkEntityKey;
	}

	@SimplePropertyAttribute(name = "CtTableName")
	public String getCtTableName() {
		return ctTableName;
	}

	public void setCtTableName(String ctTableName) {
		this.ctTableName = ctTableName;
	}

	@SimplePropertyAttribute(name = "CtCtrlFldIds")
	public String getCtCtrlFldIds() {
		return ctCtrlFldIds;
	}

	public void setCtCtrlFldIds(String ctCtrlFldIds) {
		this.ctCtrlFldIds = ctCtrlFldIds == null ? "" : ctCtrlFldIds;
	}

	/** The root for "billhead" (any case), else the item with the parent id; null when blank. */
	public EntityItem<?> getParentEntity(EntityMetadata entityMetadata) {
		if (StringUtils.isBlank(ctParentEntityId)) {
			return null;
		}
		if (LinkSetItem.Key_BillHead.equalsIgnoreCase(ctParentEntityId)) {
			return entityMetadata.getRootEntity();
		}
		return entityMetadata.getItemById(ctParentEntityId);
	}
}
