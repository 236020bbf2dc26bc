/*
 * Serves as the base for control models and turns stored settings into two outputs: a compact map
 * from createControl and a typed runtime Control from buildRuntimeControl. Comma-separated state
 * lists for visibility, lock and devices are folded into bit masks through static lookup tables.
 * createControl leaves out every value that equals its default. An optional ControlBuilder, looked
 * up once by the class's simple name, can supply results or post-process both outputs, with this
 * class's own methods as the fallback. formMetadata, set through the package-private setter, is
 * needed for error reporting and permission lookup.
 */
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import kd.bos.dataentity.entity.ComplexPropertyAttribute;
import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ConfigItem;
import kd.bos.entity.CtlSchemaInfo;
import kd.bos.form.control.Control;
import kd.bos.metadata.AbstractElement;
import kd.bos.metadata.exception.ErrorInfo;
import kd.bos.script.annotations.KSMethod;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public abstract class ControlAp<T extends Control> extends AbstractElement {

    /**
     * Sentinel for alignSelf and textAlign, whose values equal to it are left out of the control
     * map; it is also a visibility token in mapVis.
     */
    private static final String DEFAULT = "default";

    private String foreColor;

    private String backColor;

    /**
     * 12 is the default size, and createControl emits fs only when the size differs from it.
     */
    private int fontsize = 12;

    private String fontWeight;

    /**
     * 初始化//新增//修改//查看//提交//审核
     */
    protected String visible = "init,new,edit,view,submit,audit";

    /**
     * The default pc,mob folds to 3, which createControl leaves out.
     */
    protected String showDevices = "pc,mob";

    private String lock;

    private LocaleString width;

    private LocaleString height;

    private int index;
    private Style style;

    private int zIndex;

    private String alignSelf = DEFAULT;

    private String textAlign = DEFAULT;

    private boolean hidden;   //控件外观 true-不占用展现空间，设计器标签亮，运行时无该控件

    private boolean invisible;   //控件数据【录入、显示】 true-控件占用展现空间，但不显示控件数据，可精细为新增时不显示但占位

    //grow>0 时平分剩余容器空间，和，width/height 属性互斥
    protected int grow = 0;

    /**
     * 1 is the default shrink factor and is not sent in the control map.
     */
    protected int shrink = 1;

    private String radius;

    /**
     * Owning form metadata; addBuildError needs it non-null, and subclasses read its build context
     * and entity metadata.
     */
    protected FormMetadata formMetadata;

    /**
     * The six states new, edit, view, init, submit and audit sum to 63 (0x3F), while default and
     * lookup reuse the new and edit bits.
     */
    private static Map<String, Integer> mapVis = new HashMap<>(11);

    /**
     * Lock tokens to bits, covering new, edit, view, submit and audit only.
     */
    protected static Map<String, Integer> mapLock = new HashMap<String, Integer>(7);

    /**
     * pc and mob map to 1 and 2, so the default pc,mob folds to 3.
     */
    protected static Map<String, Integer> mapShowDevices = new HashMap<String, Integer>(6);

    static {
        mapVis.put("new", 0x01);
        mapVis.put("edit", 0x02);
        mapVis.put("view", 0x04);
        mapVis.put("init", 0x08);
        mapVis.put("submit", 0x10);
        mapVis.put("audit", 0x20);
        mapVis.put("default", 0x01);
        mapVis.put("lookup", 0x02);

        mapLock.put("new", 0x01);
        mapLock.put("edit", 0x02);
        mapLock.put("view", 0x04);
        mapLock.put("submit", 0x10);
        mapLock.put("audit", 0x20);

        mapShowDevices.put("pc", 0x01);
        mapShowDevices.put("mob", 0x02);
    }

    /**
     * 移动单据控件支持多行文本的排版
     */
    private boolean autoTextWrap = false;

    /**
     * 自定义样式
     */
    private String customeStyles;

    /**
     * 表格表头单元格背景色
     */
    private String tableHeaderCellBackColor;

    /**
     * 自定义控件为以下三个专属属性
     */

    private static final String CUSTOM_IS = "isCustom";

    /**
     * Together with CUSTOM_IS, these are the map keys for custom-control data, which createControl
     * adds only when getIsCustom is true.
     */
    private static final String CUSTOM_SCHEMA_INFO = "schemaInfo";

    private static final String CUSTOM_CONFIG_ITEMS = "ci";

    /**
     * 自定义ControlBuilder<T>
     */
    protected ControlBuilder<T> controlBuilder;
    /**
     * Records that the factory lookup has run, so a null result from ControlBuilder.create is not
     * retried on every call.
     */
    private boolean isControlBuilderInit = false;

    /**
     * Resolves the builder lazily from the runtime class's simple name and hands it this instance;
     * the field stays null when no builder comes back.
     */
    private ControlBuilder<T> getControlBuilder() {
        if (controlBuilder == null && !isControlBuilderInit) {
            controlBuilder = ControlBuilder.create(this.getClass().getSimpleName());
            if (controlBuilder != null) {
                controlBuilder.setControlAp(this);
            }
            isControlBuilderInit = true;
        }
        return controlBuilder;
    }

    /**
     * Runs builderFunc only when a builder exists, and falls back to defaultFunc when there is
     * none or it returned null; the result may still be null. Because getControlBuilder runs
     * first, lambdas passed here can read the controlBuilder field directly.
     */
    protected <R> R callBuilderFunc(Supplier<R> builderFunc, Supplier<R> defaultFunc) {
        R r = null;
        if (getControlBuilder() != null) {
            r = builderFunc.get();
        }
        if (r == null && defaultFunc != null) {
            r = defaultFunc.get();
        }
        return r;
    }

    @SimplePropertyAttribute
    public LocaleString getWidth() {
        return width;
    }

    public void setWidth(LocaleString width) {
        this.width = width;
    }

    @SimplePropertyAttribute(name = "Hidden")
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @SimplePropertyAttribute(name = "Invisible")
    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @SimplePropertyAttribute
    public LocaleString getHeight() {
        return height;
    }

    public void setHeight(LocaleString height) {
        this.height = height;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("12")
    @KSMethod
    public int getFontSize() {
        return fontsize;
    }

    @KSMethod
    public void setFontSize(int fontsize) {
        this.fontsize = fontsize;
    }

    @SimplePropertyAttribute
    @KSMethod
    public String getFontWeight() {
        return fontWeight;
    }

    @KSMethod
    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    @SimplePropertyAttribute
    @KSMethod
    public String getForeColor() {
        return foreColor;
    }

    @KSMethod
    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    @SimplePropertyAttribute
    @KSMethod
    public String getBackColor() {
        return backColor;
    }

    @KSMethod
    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("init,new,edit,view,submit,audit")
    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        // Null restores the full default list rather than storing null; an empty string is kept
        // and folds to 0, visible in no state.
        this.visible = visible == null ? "init,new,edit,view,submit,audit" : visible;
    }

    public void setShowDevices(String showDevices) {
        // Null restores pc,mob; an empty string folds to 0 in getShowDevicesValue.
        this.showDevices = showDevices == null ? "pc,mob" : showDevices;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("pc,mob")
    public String getShowDevices() {
        return this.showDevices;
    }

    @SimplePropertyAttribute
    public String getLock() {
        return lock;
    }

    public void setLock(String lock) {
        this.lock = lock;
    }

    @SimplePropertyAttribute
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @SimplePropertyAttribute(name = "AutoTextWrap")
    public boolean isAutoTextWrap() {
        return autoTextWrap;
    }

    public void setAutoTextWrap(boolean autoTextWrap) {
        this.autoTextWrap = autoTextWrap;
    }

    /**
     * Builds the client map with short keys, writing each setting only when it is set or differs
     * from its default.
     */
    public Map<String, Object> createControl() {
        Map<String, Object> ctl = new HashMap<>(16);
        // Lowercased key, matching the key that setRuntimeSimpleProperties gives the runtime
        // control.
        ctl.put("id", getKey().toLowerCase());
        // Width and height go out as whole LocaleString objects, and only when the current
        // locale's value is non-blank.
        if (height != null && StringUtils.isNotBlank(height.getLocaleValue())) {
            ctl.put("h", height);
        }
        if (width != null && StringUtils.isNotBlank(width.getLocaleValue())) {
            ctl.put("w", width);
        }

        if (fontsize != 12) {
            ctl.put("fs", fontsize);
        }
        // A normal font weight counts as unset and is omitted.
        if (StringUtils.isNotBlank(fontWeight) && !"normal".equals(fontWeight)) {
            ctl.put("fw", fontWeight);
        }
        if (StringUtils.isNotBlank(foreColor)) {
            ctl.put("fc", foreColor);
        }
        if (StringUtils.isNotBlank(backColor)) {
            ctl.put("bc", backColor);
        }
        if (getStyle() != null) {
            ctl.put("s", style.getStyle());
        }

        if (grow > 0) {
            ctl.put("gr", grow);
        }

        if (StringUtils.isNotBlank(radius)) {
            ctl.put("rd", radius);
        }

        if (shrink != 1) {
            ctl.put("sk", shrink);
        }

        if (zIndex != 0) {
            ctl.put("zIndex", zIndex);
        }

        if (!DEFAULT.equals(alignSelf)) {
            ctl.put("as", alignSelf);
        }
        if (!DEFAULT.equals(getTextAlign())) {
            ctl.put("text-align", getTextAlign());
        }

        //控件数据是否可见
        if (isInvisible()) {
            ctl.put("vi", 0);
        } else {
            // Invisible above always sends vi 0; otherwise the mask is sent only when it is not
            // 63, all six states, e.g. new,edit,view gives 7 and is sent.
            int v = getVisibleValue();
            if (v != 63) {
                ctl.put("vi", v);
            }
        }

        // 锁定默认为0
        int lo = getLockValue(getLock());
        // E.g. lock new,edit gives 0x01|0x02 = 3, sent as l; a blank lock gives 0 and is omitted.
        if (lo != 0) {
            ctl.put("l", lo);
        }

        int showDevicesValue = getShowDevicesValue(getShowDevices());
        // 3 means both pc and mob and is omitted, while pc alone sends sds 1.
        if (showDevicesValue != 3) {
            ctl.put("sds", showDevicesValue);
        }

        if (StringUtils.isNotEmpty(getCustomeStyles())) {
            ctl.put("cstyles", getCustomeStyles());
        }
        if(autoTextWrap){
            ctl.put("atw",isAutoTextWrap());
        }
        // Custom controls add the flag, schema info and config items from the overridable methods,
        // which return false and null in this class.
        if(getIsCustom()){
            ctl.put(CUSTOM_IS,true);
            ctl.put(CUSTOM_SCHEMA_INFO,getCustomCtlSchemaInfo());
            ctl.put(CUSTOM_CONFIG_ITEMS,getCustomConfigData());
        }
        if(StringUtils.isNotBlank(getTableHeaderCellBackColor())){
            ctl.put("thcb",getTableHeaderCellBackColor());
        }
        // Custom properties are merged after the standard keys, so one with the same key replaces
        // it, and the builder then gets the finished map last.
        ctl.putAll(getCustomProperties());
        // 自定义控件赋值
        ControlBuilder<T> builder = getControlBuilder();
        if (builder != null) {
            builder.createControl(ctl);
        }
        return ctl;
    }

    public Map<String, Object> createDesignerControl() {
        Map<String, Object> ctl = new HashMap<>();
        // The designer map carries only the id and the UI type name; subclasses add the rest.
        ctl.put("Id", getId());
        ctl.put("Type", getUITypeName());
        return ctl;
    }

    protected String getUITypeName() {
        // The name on DataEntityTypeAttribute wins, and without the annotation the runtime class's
        // simple name is used.
        DataEntityTypeAttribute typeAttribute = this.getClass().getAnnotation(DataEntityTypeAttribute.class);
        if (typeAttribute != null) {
            return typeAttribute.name();
        } else {
            return this.getClass().getSimpleName();
        }
    }

    /**
     * <p><h1>构建运行期的控件</h1>
     * - 本方法为模板，不建议自定义控件覆盖使用
     * - 最终输出控件，由：对象创建 + 简单属性赋值 +复杂属性赋值 等构成
     * - 简单属性赋值：由 setRuntimeSimpleProperties 方法完成基础运行期控件属性赋值
     * - 复杂属性赋值：每种控件独有的复杂属性建议由 Ap.buildRuntimeControl() 方法的子类方法进行赋值
     *
     * @return 运行期控件对象
     */
    @KSMethod
    public T buildRuntimeControl() {
        // Uses the builder's runtime control when it yields one, otherwise createRuntimeControl.
        // The base simple properties are applied next, then the builder's own pass. The field
        // check below works because callBuilderFunc has already initialized the builder.
        T ctl = callBuilderFunc(() -> controlBuilder.createRuntimeControl(), this::createRuntimeControl);

        //简单属性赋值
        setRuntimeSimpleProperties(ctl);

        if (controlBuilder != null) {
            controlBuilder.setRuntimeSimpleProperties(ctl);
        }
        return ctl;
    }

    protected void fireBeforeCreateRuntimeControl() {

    }


    protected T createRuntimeControl() {
        // Creates a plain Control under an unchecked cast to T.
        return (T) new Control();
    }

    /**
     * 设置当前控件的基础（非复杂属性）属性值
     *
     * @param ctl 当前待处理的控件
     */
    protected void setRuntimeSimpleProperties(T ctl) {

        // The key is lowercased to match the id in createControl, and lock and visibility are set
        // both as raw text and as the folded masks.
        ctl.setKey(getKey().toLowerCase());
        ctl.setCustomeStyles(customeStyles);
        ctl.setLock(getLock());
        ctl.setLockIntegerVal(getLockValue(this.getLock()));
        ctl.setInvisible(isInvisible());
        ctl.setVisibleIntegerVal(getVisibleValue());
        ctl.setDesignHidden(isHidden());
        ctl.getCustomProperties().putAll(getCustomProperties());
    }

    public int getVisibleValue() {

        // A builder's value wins when non-null; otherwise the mask comes from the visible string.
        return callBuilderFunc(() -> controlBuilder.getVisibleValue(), this::getVisibleValueInner);
    }

    private int getVisibleValueInner() {
        String visible = getVisible();
        if (visible == null) {
            // A null list counts as all six states, 0x3F.
            return 0x3F;
        }
        // 含default或lookup时自动增加init
        if (visible.contains(DEFAULT) || visible.contains("lookup")) {
            // A list with default or lookup but no init gets ,init appended, e.g. default becomes
            // default,init and folds to 0x01|0x08 = 9.
            visible = StringUtils.isNotBlank(visible) && !visible.contains("init") ? visible + ",init" : visible;
        }
        if (StringUtils.isEmpty(visible)) {
            return 0;
        }
        // Tokens are split on commas with no trimming, so each must match a mapVis key exactly.
        String[] vs = visible.split(",");
        int ret = 0;
        for (String v : vs) {
            ret |= mapVis.get(v);
        }
        return ret;
    }

    /**
     * 获取锁定值
     */
    protected int getLockValue(String lockString) {

        // Blank means no lock, 0; otherwise each comma-separated token must be a mapLock key and
        // is OR-ed in.
        if (StringUtils.isBlank(lockString)) {
            return 0;
        }
        String[] vs = lockString.split(",");
        int ret = 0;
        for (String v : vs) {
            ret |= mapLock.get(v);
        }
        return ret;
    }

    protected int getShowDevicesValue(String showDevices) {

        // Blank yields 0, visible on no device; otherwise the tokens are OR-ed through
        // mapShowDevices.
        if (StringUtils.isBlank(showDevices)) {
            return 0;
        }
        String[] vs = showDevices.split(",");
        int ret = 0;
        for (String v : vs) {
            ret |= mapShowDevices.get(v);
        }
        return ret;
    }

    @SimplePropertyAttribute
    public int getGrow() {
        return grow;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("1")
    public int getShrink() {
        return shrink;
    }

    public void setShrink(int shrink) {
        this.shrink = shrink;
    }

    @ComplexPropertyAttribute
    @KSMethod
    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    @SimplePropertyAttribute
    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    @SimplePropertyAttribute
    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("default")
    public String getAlignSelf() {
        return alignSelf;
    }

    public void setAlignSelf(String alignSelf) {
        this.alignSelf = alignSelf;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("default")
    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }

    /**
     * Records an error against this control's id, with type form, on the owning formMetadata,
     * which must have been set.
     */
    protected void addBuildError(int level, String propertyName, String error) {
        ErrorInfo info = new ErrorInfo();
        info.setItemId(getId());
        info.setPropertyName(propertyName);
        info.setType("form");
        info.setLevel(level);
        info.setError(error);
        formMetadata.addError(info);
    }

    /**
     * Package-private, so only code in this package attaches the owning form metadata.
     */
    void setFormMetadata(FormMetadata formMetadata) {
        this.formMetadata = formMetadata;
    }

    public void resetEntityItemId(Map<String, String> idMap) {

    }

    @SimplePropertyAttribute
    public String getCustomeStyles() {
        return customeStyles;
    }

    public void setCustomeStyles(String customeStyles) {
        this.customeStyles = customeStyles;
    }

    @SimplePropertyAttribute(name = "TableHeaderCellBackColor")
    public String getTableHeaderCellBackColor() {
        return tableHeaderCellBackColor;
    }

    public void setTableHeaderCellBackColor(String tableHeaderCellBackColor) {
        this.tableHeaderCellBackColor = tableHeaderCellBackColor;
    }

    /**
     * These three methods feed the custom keys; with the values returned here, createControl skips
     * those keys.
     */
    protected boolean getIsCustom() {
        return false;
    }

    protected CtlSchemaInfo getCustomCtlSchemaInfo() {
        return null;
    }

    protected List<ConfigItem> getCustomConfigData() {
        return null;
    }

    /**
     * 将操作对应的权限项id发送到前端，用于界面赋权处理
     *
     * @param ctl
     */
    protected void sendPermissionId2Front(Map<String, Object> ctl, String opeKey) {

        // Without form or entity metadata nothing is added to ctl.
        if(formMetadata == null || formMetadata.getEntityMetadata() == null) {
            return;
        }
        // submitandnew, in any letter case, is looked up as the submit operation and so shares
        // submit's permission item.
        String opk = "submitandnew".equalsIgnoreCase(opeKey) ? "submit" : opeKey;
        // Only the first root-entity operation with a matching key is used, and permissionId is
        // put only when that operation's permission item id is non-blank.
        formMetadata.getEntityMetadata().getRootEntity().getOperations().stream().filter(o -> StringUtils.equals(opk, o.getKey())).findFirst().ifPresent(op -> {
            if (StringUtils.isBlank(op.getPermissionItemId())) {
                return;
            } else {
                ctl.put("permissionId", op.getPermissionItemId());
            }
        });

    }


}
