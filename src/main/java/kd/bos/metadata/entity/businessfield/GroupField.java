/*
 * Group field: a base data field pointing at a group entity, with the group table whose tree it
 * browses and whether that tree is refreshed after edits.
 */
package kd.bos.metadata.entity.businessfield;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class GroupField extends BasedataField {
	private String groupTableName;
	private boolean needRefreshTree;

	@SimplePropertyAttribute(name = "GroupTableName")
	public String getGroupTableName() {
		return groupTableName;
	}

	public void setGroupTableName(String groupTableName) {
		this.groupTableName = groupTableName;
	}

	@SimplePropertyAttribute(name = "NeedRefreshTree")
	public boolean isNeedRefreshTree() {
		return needRefreshTree;
	}

	public void setNeedRefreshTree(boolean needRefreshTree) {
		this.needRefreshTree = needRefreshTree;
	}
}
