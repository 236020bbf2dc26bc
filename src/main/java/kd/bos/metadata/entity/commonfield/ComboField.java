/*
 * Describes a single-select combo field and turns its item list and options into runtime pieces.
 * setDynamicProperty copies the items, default, editable flag, value check, display mode and
 * maximum length into a ComboProp. createEditor builds the client map and calls getStore, which
 * sorts the items by seq and encodes each one as a list. registerProperty adds a companion privacy
 * property when a privacy type is set. Both paths share the same items list, and building the
 * editor sorts that list and rewrites its image keys in place.
 */
package kd.bos.metadata.entity.commonfield;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.PrivacyProp;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.TextMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ComboField extends Field<ComboProp> implements IPrivacyField {

    private String changeListeners;
    /**
     * Non-null after construction unless setItems passes null. getStore sorts this list itself,
     * not a copy.
     */
    protected List<ComboItem> items;
    private boolean showDropDown;
    private boolean editable;
    private String defValue;
    private LocaleString emptyText;
    /**
     * The default of 50 must stay in step with the DefaultValueAttribute on getMaxLength.
     */
    private int maxLength = 50;
    private int privacyType;
    private boolean comboValueCheck;
    /**
     * Read only by createEditor, only for an exact ComboField, and ignored there when input is
     * mandatory.
     */
    protected boolean showClearBtn = true;

    /**
     * 是否显示下拉框“清除按钮”
     *
     * @return
     */
    @SimplePropertyAttribute(name = "ShowClearBtn")
    @DefaultValueAttribute("true")
    public boolean isShowClearBtn() {
        return showClearBtn;
    }

    public void setShowClearBtn(boolean showClearBtn) {
        this.showClearBtn = showClearBtn;
    }

    /**
     * 下拉项构成的集合
     */
    public ComboField() {
        this.items = new ArrayList<>();
    }

    @CollectionPropertyAttribute(collectionItemPropertyType = ComboItem.class)
    public List<ComboItem> getItems() {
        return items;
    }

    public void setItems(List<ComboItem> items) {
        this.items = items;
    }

    /**
     * 以逗号分隔的值变更监听列表
     */
    @SimplePropertyAttribute
    public String getChangeListeners() {
        return changeListeners;
    }

    public void setChangeListeners(String changeListeners) {
        this.changeListeners = changeListeners;
    }

    /**
     * 是否显示下拉按钮
     */
    @SimplePropertyAttribute(name = "ShowDropDown")
    private boolean isShowDropDown() {
        return this.showDropDown;
    }

    public void setShowDropDown(boolean showDropDown) {
        this.showDropDown = showDropDown;
    }

    /**
     * 是否可编辑
     */
    @SimplePropertyAttribute(name = "Editable")
    private boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * 默认值
     *
     * @return
     */
    @SimplePropertyAttribute
    public String getDefValue() {
        return defValue;
    }

    public void setDefValue(String defValue) {
        this.defValue = defValue;
    }

    /**
     * 空白字符
     *
     * @return
     */
    @SimplePropertyAttribute
    public LocaleString getEmptyText() {
        return emptyText;
    }

    public void setEmptyText(LocaleString value) {
        this.emptyText = value;
    }

    /**
     * 文本框值是否包含在下拉框选项内
     */
    @SimplePropertyAttribute(name = "ComboValueCheck")
    public boolean isComboValueCheck() {
        return this.comboValueCheck;
    }

    public void setComboValueCheck(boolean comboValueCheck) {
        this.comboValueCheck = comboValueCheck;
    }

    // flat:平铺单选框；combo:下拉
    private String optionDisplayMode = "combo";

    @SimplePropertyAttribute(name = "OptionDisplayMode")
    @DefaultValueAttribute("combo")
    public String getOptionDisplayMode() {
        return optionDisplayMode;
    }

    public void setOptionDisplayMode(String optionDisplayMode) {
        this.optionDisplayMode = optionDisplayMode;
    }

    @Override
    public String getCompareGroupID() {
        return "10,11";
    }

    @Override
    protected ComboProp createDynamicProperty() {
        return new ComboProp();
    }

    @Override
    protected void setDynamicProperty(ComboProp prop) {
        super.setDynamicProperty(prop);
        // Items are copied in their current list order with image key, value, caption and
        // visibility. seq is not used here, so the order depends on whether getStore has already
        // sorted the list.
        List<ValueMapItem> valueItems = new ArrayList<>(10);
        for (ComboItem comboItem : getItems()) {
            ValueMapItem valueMapItem = new ValueMapItem(comboItem.getImageKey(), comboItem.getValue(),
                    comboItem.getCaption(), comboItem.isItemVisible());
            valueItems.add(valueMapItem);
        }
        prop.setComboItems(valueItems);
        prop.setDefValue(getDefValue());
        prop.setEditable(isEditable());
        prop.setComboValueCheck(isComboValueCheck());
        prop.setOptionDisplayMode(getOptionDisplayMode());
        prop.setMaxLength(getMaxLength());
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> ctlRet = super.createEditor();
        // sd is only ever sent as false; a visible drop-down button adds no key.
        if (!isShowDropDown()) {
            ctlRet.put("sd", isShowDropDown());
        }
        // Listeners are split on commas and blank pieces are dropped. For example, "a,,b, " gives
        // [a, b]. Non-blank pieces are not trimmed.
        if (StringUtils.isNotBlank(changeListeners)) {
            List<String> items = new ArrayList<>();
            for (String listen : changeListeners.split(",")) {
                if (StringUtils.isNotBlank(listen)) {
                    items.add(listen);
                }
            }
            ctlRet.put("cl", items);
        }

        // The type is chosen in order: editcombo or combo by the editable flag, then flat display
        // mode overrides both with radiooptgroup. For example, editable plus flat yields type
        // radiooptgroup with eb still true.
        if (this.isEditable()) {
            ctlRet.put("eb", true);
            ctlRet.put("type", "editcombo");
        } else {
            ctlRet.put("type", "combo");
        }

        if (StringUtils.equals(getOptionDisplayMode(), "flat")) {
            ctlRet.put("type", "radiooptgroup");
        }

        List<Object> items = getStore(!this.isMustInput());
        ctlRet.put("st", items);
        if (StringUtils.isNotBlank(getEmptyText())) {
            ctlRet.put("emptytip", getEmptyText());
        }

        // This holds only when the runtime class is exactly ComboField, so subclasses get no scbt
        // key. A mandatory field sends the string "undefined" instead of the clear-button flag.
        if (this.getClass().isAssignableFrom(ComboField.class)) {
            if (this.isMustInput()) {
                ctlRet.put("scbt",
                        "undefined");
            } else {
                ctlRet.put("scbt", this.isShowClearBtn());
            }
        }

        return ctlRet;
    }

    private List<Object> getStore(boolean allowNull) {
        List<Object> items = new ArrayList<>();

        // Sorts the shared items list in place by ascending seq. Collections.sort is stable, so
        // items with equal seq keep their relative order.
        Collections.sort(getItems(), new Comparator<ComboItem>() {
            @Override
            public int compare(ComboItem o1, ComboItem o2) {
                return Integer.compare(o1.getSeq(), o2.getSeq());
            }
        });

        // Editable combos send each value alone as a one-element list. Otherwise each entry is
        // [value, caption, imageKey, visible, disable]. Image keys are normalized in both
        // branches.
        if (this.isEditable()) {
            for (ComboItem item : getItems()) {
                if (StringUtils.isNotBlank(item.getImageKey())) {
                    // While the key starts with "//", every "//" in it is halved on each pass. For
                    // example, "///a" becomes "//a" and then "/a". A key without a leading "//" is
                    // left untouched.
                    while (item.getImageKey().startsWith("//")) {
                        item.setImageKey(item.getImageKey().replace("//", "/"));
                    }
                }
                items.add(createEnumValue(item.getValue()));
            }
        } else {
            for (ComboItem item : getItems()) {
                if (StringUtils.isNotBlank(item.getImageKey())) {
                    while (item.getImageKey().startsWith("//")) {
                        item.setImageKey(item.getImageKey().replace("//", "/"));
                    }
                }
                items.add(createEnumItem(item.getValue(), item.getCaption(), item.getImageKey(), item.isItemVisible(),
                        item.isDisable()));
            }
        }
        return items;
    }

    protected Object createEnumItem(Object value, LocaleString displayValue, String imageKey, boolean visible) {
        List<Object> item = new ArrayList<>();
        item.add(value);
        item.add(displayValue);
        item.add(imageKey);
        item.add(visible);
        return item;

    }

    protected Object createEnumItem(Object value, LocaleString displayValue, String imageKey, boolean visible,
                                    boolean disable) {
        // Builds the four-element form and appends disable as a fifth element. The cast relies on
        // the four-argument overload returning a List, which any subclass override must keep.
        List<Object> item = (List<Object>) createEnumItem(value, displayValue, imageKey, visible);
        item.add(disable);
        return item;
    }

    protected Object createEnumValue(Object value) {
        List<Object> item = new ArrayList<>();
        item.add(value);
        return item;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new ComboEdit();
    }

    @Override
    public Map<String, Object> createEntityTreeNode() {
        Map<String, Object> col = super.createEntityTreeNode();
        col.put("Type", "ComboListColumnAp");
        col.put("SchemeFilterApType", "SchemeComboFilterColumnAp");
        col.put("MobCommonFilterApType", "MobCommonFilterColumnAp");
        col.put("IsMulti", true);
        col.put("Custom", false);
        return col;
    }

    @Override
    public String getFilterControlType() {
        return "enum";
    }

    /**
     * 字段的最大长度
     *
     * @return
     */
    @SimplePropertyAttribute
    @DefaultValueAttribute("50")
    public int getMaxLength() {
        return this.maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * 隐私类型
     *
     * @return
     */
    @SimplePropertyAttribute
    @Override
    public int getPrivacyType() {
        return this.privacyType;
    }

    public void setPrivacyType(int privacyType) {
        this.privacyType = privacyType;
    }

    @Override
    public DynamicProperty registerProperty(DynamicObjectType dt) {
        DynamicProperty prop = super.registerProperty(dt);
        // Runs only for a nonzero privacy type and a registered property. The combo property gets
        // the privacy type with encryption off, and a PrivacyProp named with a _pr suffix is
        // registered beside it; for example, a property named status gives status_pr.
        if (this.privacyType != 0 && prop != null) {
            // A field without a database column name yields a companion with an empty alias that
            // is ignored by the database. Otherwise the companion's alias is the original alias
            // plus _pr.
            boolean dbIgnore = StringUtils.isBlank(getFieldName());
            ((ComboProp) prop).setPrivacyType(privacyType);
            ((ComboProp) prop).setEncrypt(false);
            PrivacyProp property = new PrivacyProp();
            property.setName(prop.getName() + "_pr");
            property.setAlias(dbIgnore ? "" : prop.getAlias() + "_pr");
            property.setOriginalPropKey(getKey());
            property.setDbIgnore(dbIgnore);
            dt.registerSimpleProperty(property);
        }
        return prop;
    }

    @Override
    public String getMobTableColFieldType() {
        return TextMobTableColumnAp.class.getName();
    }

}
