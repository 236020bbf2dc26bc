// Stand-in for the platform's runtime link item: the link entry key, its parent entity key, table and control field keys.
package kd.bos.entity;

public class LinkSetItemElement {
	private String linkEntityKey;
	private String parentEntityKey;
	private String tableName;
	private String ctrlFldKeys;

	public String getLinkEntityKey() {
		return linkEntityKey;
	}

	public void setLinkEntityKey(String linkEntityKey) {
		this.linkEntityKey = linkEntityKey;
	}

	public String getParentEntityKey() {
		return parentEntityKey;
	}

	public void setParentEntityKey(String parentEntityKey) {
		this.parentEntityKey = parentEntityKey;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public String getCtrlFldKeys() {
		return ctrlFldKeys;
	}

	public void setCtrlFldKeys(String ctrlFldKeys) {
		this.ctrlFldKeys = ctrlFldKeys;
	}
}
