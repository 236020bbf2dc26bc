/*
 * Abstract base for print-template controls in design metadata. It holds the settings every
 * control type shares: position, size, font, colours, data binding, alignment, fill, visibility
 * and scripts, almost all exposed as serializable properties. Positions are LocaleString values
 * that carry their unit, starting at "0mm". createDesignerControl builds a minimal map for the
 * designer from the inherited id and the runtime class name, so each subclass is reported under
 * its own simple name.
 */
package kd.bos.metadata.print.control;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.lang.Lang;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.form.Style;

/**
 * 面向设计元数据，用作打印模板控件的抽象基类。
 */
public abstract class BaseControl<T extends Control> extends AbstractElement {

	private static final long serialVersionUID = 4401286548288761512L;

	/**
	 * Offsets start at "0mm" on both axes, so a new control sits at its container's top-left
	 * corner.
	 */
	private LocaleString x = new LocaleString("0mm");// 相对所在容器的左上角的X位置
	private LocaleString y = new LocaleString("0mm");// 相对所在容器的左上角的Y位置
	/**
	 * The initial 12 matches the "12" default declared on getFontSize.
	 */
	private int fontSize = 12;// 字体大小
	/**
	 * The default font name is seeded only under the zh_CN language key. Its text is loaded
	 * through ResManager using resource id BaseControl_0 in bos-metadata.
	 */
	private LocaleString fontName = new LocaleString(Lang.zh_CN.toString(), ResManager.loadKDString("宋体", "BaseControl_0", "bos-metadata", new Object[0]));
	private String foreColor;// 文本颜色
	private String backColor;// 区域填充颜色

	/**
	 * Unlike x and y, width and height have no initial value, so they stay null until set.
	 */
	private LocaleString width;// 宽度
	private LocaleString height;// 高度
	private int index;// 编号
	private Style style;// 样式
	private String dataSource;// 数据源
	private String bindField;// 绑定字段
	private LocaleString bindText;// 静态文本
	private String customField;// 自定义字段
	private String combineField;// 多字段绑定
	/**
	 * Defaults to "field". Per the existing comment, the only other mode is "text".
	 */
	private String bindType = "field";// 绑定类型 field/text
	private boolean wrapText;// 是否在指定宽度内按单词边界换行
	private boolean shrink;// 是否缩小字体填充
	private String format = "";// 格式化语法
	/**
	 * The defaults "middle" and "left" exist only in these field initializers, since their getters
	 * declare no DefaultValueAttribute.
	 */
	private String verAlignment = "middle";// 垂直对齐
	private String horAlignment = "left";// 水平对齐
	private boolean horizontalFill;// 是否水平填充
	private boolean verticalFill;// 是否垂直填充
	private boolean bold;
	private boolean italic;
	private boolean underLine;
	private boolean hidden;

	private String preScript = ""; // 前置脚本
	private String lastScript = "";// 最后脚本
	private String script = ""; // 注册脚本
	
	/**
	 * A float that defaults to 0.0.
	 */
	private float wordSpacing;// 字间距

	public Map<String, Object> createDesignerControl() {
		Map<String, Object> ctl = new HashMap<>();
		// The id comes from the inherited element and may be null if none was assigned.
		ctl.put("Id", this.getId());
		// Uses getSimpleName of the runtime class: a subclass named Foo yields "Foo", without its
		// package.
		ctl.put("Type", this.getClass().getSimpleName());
		return ctl;
	}

	/**
	 * 编号
	 */
	@SimplePropertyAttribute
	public int getIndex() {
		return this.index;
	}

	public void setIndex(int value) {
		this.index = value;
	}

	/**
	 * 字号大小
	 */
	@SimplePropertyAttribute
	@DefaultValueAttribute("12")
	public int getFontSize() {
		return this.fontSize;
	}

	public void setFontSize(int fontsize) {
		// Takes any int, including zero or negative values, with no range check.
		this.fontSize = fontsize;
	}

	/**
	 * 字体名称
	 */
	@SimplePropertyAttribute
	public LocaleString getFontName() {
		return this.fontName;
	}

	public void setFontName(LocaleString value) {
		// Replaces the whole LocaleString, including the default zh_CN entry set at construction.
		this.fontName = value;
	}

	/**
	 * 字体前景色
	 */
	@SimplePropertyAttribute
	public String getForeColor() {
		return this.foreColor;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	/**
	 * 字体背景色
	 */
	@SimplePropertyAttribute
	public String getBackColor() {
		return this.backColor;
	}

	public void setBackColor(String backColor) {
		this.backColor = backColor;
	}

	/**
	 * Y轴坐标
	 */
	@SimplePropertyAttribute
	public LocaleString getY() {
		return this.y;
	}

	public void setY(LocaleString value) {
		this.y = value;
	}

	/**
	 * X轴坐标
	 */
	@SimplePropertyAttribute
	public LocaleString getX() {
		return this.x;
	}

	public void setX(LocaleString value) {
		this.x = value;
	}

	/**
	 * 控件宽度
	 */
	@SimplePropertyAttribute
	public LocaleString getWidth() {
		return this.width;
	}

	public void setWidth(LocaleString value) {
		this.width = value;
	}

	/**
	 * 控件高度
	 */
	@SimplePropertyAttribute
	public LocaleString getHeight() {
		return this.height;
	}

	public void setHeight(LocaleString value) {
		this.height = value;
	}

	/**
	 * 样式
	 */
	@ComplexPropertyAttribute
	public Style getStyle() {
		// Declared as a complex property rather than a simple one, and null until set.
		return this.style;
	}

	public void setStyle(Style style) {
		this.style = style;
	}

	/**
	 * 数据源
	 */
	@SimplePropertyAttribute
	public String getDataSource() {
		return this.dataSource;
	}

	public void setDataSource(String value) {
		this.dataSource = value;
	}

	/**
	 * 绑定字段
	 */
	@SimplePropertyAttribute
	public String getBindField() {
		return this.bindField;
	}

	public void setBindField(String value) {
		this.bindField = value;
	}

	/**
	 * 绑定文本
	 */
	@SimplePropertyAttribute
	public LocaleString getBindText() {
		return bindText;
	}

	public void setBindText(LocaleString txt) {
		this.bindText = txt;
	}

	/**
	 * 自定义字段
	 */
	@SimplePropertyAttribute
	public String getCustomField() {
		return customField;
	}

	public void setCustomField(String field) {
		this.customField = field;
	}

	/**
	 * 组合字段
	 */
	@SimplePropertyAttribute
	public String getCombineField() {
		return combineField;
	}

	public void setCombineField(String combineField) {
		this.combineField = combineField;
	}

	/**
	 * 绑定类型
	 */
	@SimplePropertyAttribute
	public String getBindType() {
		return bindType;
	}

	public void setBindType(String type) {
		this.bindType = type;
	}

	/**
	 * 指定宽度按词边界换行
	 */
	@SimplePropertyAttribute(name = "WrapText")
	public boolean isWrapText() {
		return this.wrapText;
	}

	public void setWrapText(boolean value) {
		this.wrapText = value;
	}

	/**
	 * 缩小字体填充
	 */
	@SimplePropertyAttribute(name = "Shrink")
	public boolean isShrink() {
		return this.shrink;
	}

	public void setShrink(boolean value) {
		this.shrink = value;
	}

	@SimplePropertyAttribute
	public String getFormat() {
		return this.format;
	}

	public void setFormat(String value) {
		this.format = value;
	}

	@SimplePropertyAttribute
	public String getVerAlignment() {
		return this.verAlignment;
	}

	public void setVerAlignment(String value) {
		this.verAlignment = value;
	}

	@SimplePropertyAttribute
	public String getHorAlignment() {
		return this.horAlignment;
	}

	public void setHorAlignment(String value) {
		this.horAlignment = value;
	}

	@SimplePropertyAttribute(name = "HorizontalFill")
	public boolean isHorizontalFill() {
		return this.horizontalFill;
	}

	public void setHorizontalFill(boolean value) {
		this.horizontalFill = value;
	}

	@SimplePropertyAttribute(name = "VerticalFill")
	public boolean isVerticalFill() {
		return this.verticalFill;
	}

	public void setVerticalFill(boolean value) {
		this.verticalFill = value;
	}

	/**
	 * 是否加粗
	 */
	@SimplePropertyAttribute(name = "Bold")
	public boolean isBold() {
		return this.bold;
	}

	public void setBold(boolean isBold) {
		this.bold = isBold;
	}

	/**
	 * 是否斜体
	 */
	@SimplePropertyAttribute(name = "Italic")
	public boolean isItalic() {
		return this.italic;
	}

	public void setItalic(boolean isItalic) {
		this.italic = isItalic;
	}

	/**
	 * 是否下划线
	 */
	@SimplePropertyAttribute(name = "UnderLine")
	public boolean isUnderLine() {
		return this.underLine;
	}

	public void setUnderLine(boolean isUnderLine) {
		this.underLine = isUnderLine;
	}

	/**
	 * 前置事件脚本
	 */
	public String getPreScript() {
		// Unlike most getters here, this one carries no SimplePropertyAttribute; the same is true
		// of getLastScript and getScript.
		return preScript;
	}

	public void setPreScript(String value) {
		this.preScript = value;
	}

	/**
	 * 最后事件脚本
	 */
	public String getLastScript() {
		return lastScript;
	}

	public void setLastScript(String str) {
		this.lastScript = str;
	}

	/**
	 * 注册事件脚本
	 */
	public String getScript() {
		return script;
	}

	public void setScript(String str) {
		this.script = str;
	}

	/**
	 * 隐藏
	 */
	@SimplePropertyAttribute(name = "Hidden")
	public boolean isHidden() {
		return this.hidden;
	}

	public void setHidden(boolean value) {
		this.hidden = value;
	}

	/**
	 * 字间距
	 */
	@SimplePropertyAttribute
	public float getWordSpacing() {
		return this.wordSpacing;
	}

	public void setWordSpacing(float value) {
		// Stored as given, with no range check, so negative spacing is accepted.
		this.wordSpacing = value;
	}
}
