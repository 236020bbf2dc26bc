// Stand-in for the platform's runtime contract link item: the contract link entry, its parent entity, table and control field keys.
package kd.bos.entity;

public class CtLinkSetItemElement {
	private String ctLinkEntityKey;
	private String ctParentEntityKey;
	private String ctTableName;
	private String ctrlFldKeys;

	public String getCtLinkEntityKey() {
		return ctLinkEntityKey;
	}

	public void setCtLinkEntityKey(String ctLinkEntityKey) {
		this.ctLinkEntityKey = ctLinkEntityKey;
	}

	public String getCtParentEntityKey() {
		return ctParentEntityKey;
	}

	public void setCtParentEntityKey(String ctParentEntityKey) {
		this.ctParentEntityKey = ctParentEntityKey;
	}

	public String getCtTableName() {
		return ctTableName;
	}

	public void setCtTableName(String ctTableName) {
		this.ctTableName = ctTableName;
	}

	public String getCtrlFldKeys() {
		return ctrlFldKeys;
	}

	public void setCtrlFldKeys(String ctrlFldKeys) {
		this.ctrlFldKeys = ctrlFldKeys;
	}
}
