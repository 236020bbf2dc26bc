/*
 * Describes a boolean check-box field and builds its runtime pieces: a BooleanProp with the
 * default value, a CHAR column whose database default is "1" or "0", a checkbox client editor, and
 * a list column that filters on a two-entry yes/no enumeration. The same "1"/"0" codes are used as
 * the combo item values in the list column, matching the database default.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.property.BooleanProp;
import kd.bos.metadata.form.mcontrol.mobtable.tablecolumn.TextMobTableColumnAp;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class CheckBoxField extends Field<BooleanProp> {

    /**
     * Resource project name passed to every ResManager lookup in this class.
     */
    private final static String BOS_METADATA = "bos-metadata";

    private int showStyle = 0;
    private boolean hideBatchCheck;
    private boolean defValue;

    public CheckBoxField() {
        // Every new check box starts with the inherited defValueType set to 1.
        defValueType = 1;
    }

    /**
     * 校验框样式类型
     */
    @SimplePropertyAttribute
    public int getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(int showStyle) {
        this.showStyle = showStyle;
    }

    @SimplePropertyAttribute(name = "HideBatchCheck")
    public boolean isHideBatchCheck() {
        return hideBatchCheck;
    }

    public void setHideBatchCheck(boolean hideBatchCheck) {
        this.hideBatchCheck = hideBatchCheck;
    }

    /**
     * 默认值
     *
     * @return
     */
    @SimplePropertyAttribute(name = "DefValue")
    public boolean getDefValue() {
        return defValue;
    }

    public void setDefValue(boolean defValue) {
        this.defValue = defValue;
    }

    @Override
    public int getFieldDBType() {
        return Types.CHAR;
    }

    @Override
    public String getCompareGroupID() {
        return "10";
    }

    @Override
    protected void setDynamicProperty(BooleanProp prop) {
        super.setDynamicProperty(prop);
        prop.setDefValue(getDefValue());
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> ctlRet = super.createEditor();
        ctlRet.put("type", "checkbox");
        // 仅在非默认样式时下发样式类型
        if (getShowStyle() != 0) {
            ctlRet.put("s", getShowStyle());
        }
        // The caption shown with the box is the field's name.
        ctlRet.put("caption", getName());
        // The flag is sent only when true, so an unset flag adds no key.
        if (isHideBatchCheck()) {
            ctlRet.put("hidebatchcheck", isHideBatchCheck());
        }
        return ctlRet;
    }

    @Override
    protected BooleanProp createDynamicProperty() {
        return new BooleanProp();
    }

    @Override
    public Map<String, Object> createEntityTreeNode() {
        Map<String, Object> col = super.createEntityTreeNode();
        col.put("Type", "CheckBoxListColumnAp");
        col.put("CommonFilterApType", "CommonCheckBoxFilterColumnAp");
        col.put("MobCommonFilterApType", "MobCommonCheckBoxFilterColumnAp");
        col.put("IsMulti", true);
        col.put("Custom", false);
        // The titles and the combo captions come from the same two resource keys, so the yes/no
        // wording stays identical in both places.
        col.put("OTitle", ResManager.loadKDString("是", "CheckBoxField_0", BOS_METADATA, new Object[0]));
        col.put("XTitle", ResManager.loadKDString("否", "CheckBoxField_1", BOS_METADATA, new Object[0]));
        List<ComboItem> comboItems = new ArrayList<>();
        // Yes maps to value "1" and no to "0", the same codes that getDBDefValue writes.
        comboItems.add(new ComboItem(0, new LocaleString(ResManager.loadKDString("是", "CheckBoxField_0", BOS_METADATA, new Object[0])), "1"));
        comboItems.add(new ComboItem(0, new LocaleString(ResManager.loadKDString("否", "CheckBoxField_1", BOS_METADATA, new Object[0])), "0"));
        col.put("ComboItems", comboItems);
        return col;
    }

    @Override
    public String getFilterControlType() {
        return "enum";
    }

    @Override
    public String getDBDefValue() {
        // Maps the boolean default to the stored CHAR code: true gives "1" and false gives "0".
        return getDefValue() ? "1" : "0";
    }

    @Override
    public String getMobTableColFieldType() {
        return TextMobTableColumnAp.class.getName();
    }

}
