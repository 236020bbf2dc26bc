/*
 * Carries flags and settings handed along while metadata is built: whether the page is new,
 * extended or copied, which app group is being rebuilt, and which upgrade strategy applies. Every
 * value is a plain mutable field that callers set and read through accessors, with no required
 * call order.
 */
package kd.bos.metadata;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.upgrade.StandUpgradeStrategy;
import kd.bos.metadata.upgrade.UpgradeStrategy;
import kd.sdk.annotation.ScriptDeprecated;
import kd.sdk.annotation.SdkPublic;

/**
 * 元数据构造数据传递上下文
 */
@ScriptDeprecated
@SdkPublic
public class MetaBuildContext {
	private boolean isNewPage;
	/**
	 * Package-private, unlike its sibling fields, so classes in this package can reach it without
	 * the accessors.
	 */
	String rebuildAppGroup;
	private boolean extPage;
	private boolean copyPage;
    /**
     * Starts as a StandUpgradeStrategy, so a context whose setter is never called still has a
     * strategy.
     */
    private UpgradeStrategy upgradeStrategy = new StandUpgradeStrategy();

    public boolean isNewPage() {
        return isNewPage;
    }

    public void setNewPage(boolean newPage) {
        isNewPage = newPage;
    }

	public boolean isExtPage() {
		return extPage;
	}

	public void setExtPage(boolean extPage) {
		this.extPage = extPage;
	}

	public boolean isCopyPage() {
		return copyPage;
	}

	public void setCopyPage(boolean copyPage) {
		this.copyPage = copyPage;
	}

	public String getRebuildAppGroup() {
		return rebuildAppGroup;
	}

	public void setRebuildAppGroup(String rebuildAppGroup) {
		this.rebuildAppGroup = rebuildAppGroup;
	}

	public boolean isGray() {
		
		// True only for a non-blank group other than "defaultGroup": null or whitespace gives
		// false, "defaultGroup" gives false, "groupA" gives true.
		return !StringUtils.isBlank(this.rebuildAppGroup) &&
				!"defaultGroup".equals(this.rebuildAppGroup);
	}

    public UpgradeStrategy getUpgradeStrategy() {
        return upgradeStrategy;
    }

    public void setUpgradeStrategy(UpgradeStrategy upgradeStrategy) {
        this.upgradeStrategy = upgradeStrategy;
    }

}
