/*
 * Describes a tab container at design time. Each display option is a persisted property,
 * createControl turns the options into the map sent to the client, and createRuntimeControl
 * creates the Tab used at runtime. Options are written only when they differ from their default,
 * so the client must treat a missing key as the default. The exception is tab type, whose getter
 * supplies turning when the type is unset, so the key is normally always present.
 */
package kd.bos.metadata.form.container;

import java.util.Map;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.container.Tab;
import kd.bos.metadata.form.ContainerAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class TabAp extends ContainerAp<Tab> {
	
	private boolean hideNavigation;//是否隐藏TAB导航栏，默认false不隐藏（显示）
	
	private boolean canCloseAll;//是否有关闭按钮，默认false无关闭按钮
	
	private String defaultActivePage;//默认显示的标签页的标识
	
	private boolean canSlide;//是否左右可以滑动，默认false
	
	private int tabStyle;//组件样式风格，为0时不输出

	private String tabType;//组件导航类型，默认turning

	private boolean swipeable;//是否允许手势滑动，默认false

	private String tabDirection;//组件方向类型

	private boolean canFull;// 是否允许充满

	private String activeTextColor; // 选中tab导航当前项颜色，默认不设置颜色值

	private boolean showDropdownIcon; // 是否显示下拉按钮

	private LocaleString busyTip; // 忙提示

	private boolean scrollToTopFixed; // 回到顶部是否固定，默认false

	private boolean cannotClickInLock; // 锁定时是否不可点击，默认false
	/**
	 * Read and written only through isStorageMode and setStorageMode; like the other options,
	 * its getter carries a SimplePropertyAttribute.
	 */
	private boolean isStorageMode;

	/**
	 * 定义所有属性与Json数据的映射关系
	 */
	@Override
	public Map<String, Object>  createControl() {
		// Builds on the container map from the parent and sets type to tab, replacing any type
		// written there.
		Map<String, Object>  ctl = super.createControl();
		ctl.put("type", "tab");
		// Each boolean option is put only when true, so a false option leaves its key absent
		// instead of writing false.
		if(this.hideNavigation) {
			ctl.put("hideNav", this.hideNavigation);
		}
		if(this.canCloseAll) {
			ctl.put("cca", this.canCloseAll);
		}
		// String options are written only when not blank, so null, empty and whitespace-only
		// values are all skipped.
		if(StringUtils.isNotBlank(this.defaultActivePage)) {
			ctl.put("dap", this.defaultActivePage);
		}
		if(this.canSlide) {
			ctl.put("canSlide", this.canSlide);
		}
		// Zero is the unset style, so 0 is omitted and any other value, including a negative one,
		// is written.
		if(this.tabStyle != 0) {
			ctl.put("tabStyle", this.tabStyle);
		}
		// Reads through the getter, so an unset type is written as turning. Only a type set to an
		// empty or whitespace-only string is left out.
		if(StringUtils.isNotBlank(this.getTabType())) {
			ctl.put("tabType", this.getTabType());
		}
		if(this.isSwipeable()) {
			ctl.put("swipeable", this.isSwipeable());
		}
		if(this.canFull) {
			ctl.put("canFull",this.canFull);
		}
		if(this.showDropdownIcon) {
			ctl.put("sddi",this.showDropdownIcon);
		}
		if(StringUtils.isNotBlank(this.tabDirection)) {
			ctl.put("tabDirection", this.tabDirection);
		}
		if(StringUtils.isNotBlank(this.activeTextColor)) {
			ctl.put("tatc", this.activeTextColor);
		}
		// Puts the LocaleString object itself whenever it is non-null, even if it holds no text.
		if(this.getBusyTip() != null) {
			ctl.put("busyTip", this.getBusyTip());
		}
		if (this.isScrollToTopFixed()) {
			ctl.put("sttf", this.isScrollToTopFixed());
		}
		if (this.isCannotClickInLock()) {
			ctl.put("cannotClickInLock", this.isCannotClickInLock());
		}
		if (this.isStorageMode()) {
			ctl.put("isStorageMode", this.isStorageMode());
		}
		return ctl;
	}

	@SimplePropertyAttribute(name = "HideNavigation")
	public boolean isHideNavigation() {
		return hideNavigation;
	}

	public void setHideNavigation(boolean hideNavigation) {
		this.hideNavigation = hideNavigation;
	}

	@SimplePropertyAttribute(name = "CanCloseAll")
	public boolean isCanCloseAll() {
		return canCloseAll;
	}

	public void setCanCloseAll(boolean canCloseAll) {
		this.canCloseAll = canCloseAll;
	}

	@SimplePropertyAttribute(name = "DefaultActivePage")
	public String getDefaultActivePage() {
		return defaultActivePage;
	}

	public void setDefaultActivePage(String defaultActivePage) {
		this.defaultActivePage = defaultActivePage;
	}

	@Override
	protected Tab createRuntimeControl() {
		return new Tab();
	}

	@SimplePropertyAttribute(name = "CanSlide")
	public boolean isCanSlide() {
		return canSlide;
	}

	public void setCanSlide(boolean canSlide) {
		this.canSlide = canSlide;
	}

	@SimplePropertyAttribute(name = "TabStyle")
	public int getTabStyle() {
		return tabStyle;
	}

	public void setTabStyle(int tabStyle) {
		this.tabStyle = tabStyle;
	}

	@SimplePropertyAttribute(name = "TabType")
	@DefaultValueAttribute("turning")
	public String getTabType() {
		// A null field falls back to turning, which matches the declared default. Setting null
		// therefore restores turning, while setting an empty string does not.
		if(this.tabType == null) {
			return "turning";
		}
		return tabType;
	}

	public void setTabType(String tabType) {
		this.tabType = tabType;
	}

	@SimplePropertyAttribute(name = "Swipeable")
	public boolean isSwipeable() {
		return swipeable;
	}

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	@SimplePropertyAttribute(name = "CanFull")
	public boolean isCanFull() {
		return canFull;
	}

	public void setCanFull(boolean canFull) {
		this.canFull = canFull;
	}

	@SimplePropertyAttribute(name = "ShowDropdownIcon")
	public boolean isShowDropdownIcon() {
		return showDropdownIcon;
	}

	public void setShowDropdownIcon(boolean showDropdownIcon) {
		this.showDropdownIcon = showDropdownIcon;
	}

	@SimplePropertyAttribute(name = "TabDirection")
	public String getTabDirection() {
		return tabDirection;
	}

	public void setTabDirection(String tabDirection) {
		this.tabDirection = tabDirection;
	}

	@SimplePropertyAttribute(name = "TabbarActiveTextColor")
	public String getActiveTextColor() {
		return activeTextColor;
	}

	public void setActiveTextColor(String activeTextColor) {
		this.activeTextColor = activeTextColor;
	}

	@SimplePropertyAttribute
	public LocaleString getBusyTip() {
		return busyTip;
	}

	public void setBusyTip(LocaleString busyTip) {
		this.busyTip = busyTip;
	}

	@SimplePropertyAttribute(name = "ScrollToTopFixed")
	public boolean isScrollToTopFixed() {
		return scrollToTopFixed;
	}

	public void setScrollToTopFixed(boolean scrollToTopFixed) {
		this.scrollToTopFixed = scrollToTopFixed;
	}

	@SimplePropertyAttribute(name = "CannotClickInLock")
	public boolean isCannotClickInLock() {
		return cannotClickInLock;
	}

	public void setCannotClickInLock(boolean cannotClickInLock) {
		this.cannotClickInLock = cannotClickInLock;
	}

	@SimplePropertyAttribute
	public boolean isStorageMode() {
		return isStorageMode;
	}

	public void setStorageMode(boolean storageMode) {
		this.isStorageMode = storageMode;
	}
}
