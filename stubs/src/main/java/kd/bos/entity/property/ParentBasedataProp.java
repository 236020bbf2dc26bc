// Stand-in for the platform's parent reference property: the parent row in a tree of base data.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ParentBasedataProp extends BasedataProp {
	private boolean showTreeNow;
	private String longNumberDLM;
	private boolean needRefreshTree;

	@SimplePropertyAttribute(name = "ShowTreeNow")
	public boolean isShowTreeNow() {
		return showTreeNow;
	}

	public void setShowTreeNow(boolean showTreeNow) {
		this.showTreeNow = showTreeNow;
	}

	@SimplePropertyAttribute(name = "LongNumberDLM")
	public String getLongNumberDLM() {
		return longNumberDLM;
	}

	public void setLongNumberDLM(String longNumberDLM) {
		this.longNumberDLM = longNumberDLM;
	}

	@SimplePropertyAttribute(name = "NeedRefreshTree")
	public boolean isNeedRefreshTree() {
		return needRefreshTree;
	}

	public void setNeedRefreshTree(boolean needRefreshTree) {
		this.needRefreshTree = needRefreshTree;
	}
}
