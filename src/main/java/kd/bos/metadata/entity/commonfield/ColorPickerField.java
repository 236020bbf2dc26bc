/*
 * Describes a color-value field: a ColorPickerProp with the configured default, a ColorPickerEdit
 * on the server, a colorpicker client editor, and a list column descriptor. Values are stored as
 * VARCHAR of length 36, and the field reports no support for Qing analysis.
 */
package kd.bos.metadata.entity.commonfield;

import java.sql.Types;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.property.ColorPickerProp;
import kd.bos.form.field.ColorPickerEdit;
import kd.bos.form.field.FieldEdit;

/**
 * 颜色值字段
 */
public class ColorPickerField extends Field<ColorPickerProp>{

    private static final long serialVersionUID = 4877322417342110134L;

    private LocaleString emptyText;

    /**
     * Tip for the empty, locked state; it is sent under its own key, separate from emptyText.
     */
    private LocaleString lockedEmptyTip;

    private String defValue;

    @SimplePropertyAttribute
    public LocaleString getEmptyText() {
        return this.emptyText;
    }

    public void setEmptyText(LocaleString emptyText)
    {
        this.emptyText = emptyText;
    }

    @SimplePropertyAttribute
    public LocaleString getLockedEmptyTip()
    {
        return this.lockedEmptyTip;
    }

    public void setLockedEmptyTip(LocaleString lockedEmptyTip)
    {
        this.lockedEmptyTip = lockedEmptyTip;
    }

    @SimplePropertyAttribute
    public String getDefValue()
    {
        return this.defValue;
    }

    public void setDefValue(String defValue)
    {
        this.defValue = defValue;
    }

    @Override
    protected FieldEdit createServerEditor() {
        return new ColorPickerEdit();
    }

    @Override
    protected ColorPickerProp createDynamicProperty()
    {
        return new ColorPickerProp();
    }

    @Override
    protected void setDynamicProperty(ColorPickerProp prop) {
        super.setDynamicProperty(prop);
        // Applied after the superclass fills the shared settings, so the default string is set on
        // top of them unchanged.
        prop.setDefValue(getDefValue());
    }

    @Override
    public int getFieldDBType() {
        return Types.VARCHAR;
    }

    @Override
    public int getFieldLen() {
        // Fixed column length; no setting in this class changes it.
        return 36;
    }

    @Override
    public boolean isSupportQingAnalysis() {
        return false;
    }

    @Override
    public Map<String, Object> createEntityTreeNode() {
        Map<String, Object> col = super.createEntityTreeNode();
        col.put("Type", "ColorPickerListColumnAp");
        return col;
    }

    @Override
    public Map<String, Object> createEditor() {
        Map<String, Object> editor = super.createEditor();
        editor.put("type", "colorpicker");
        // Each tip is added only when it has visible text, so a blank or unset tip leaves its key
        // out of the editor map.
        if (StringUtils.isNotBlank(getEmptyText())) {
            editor.put("emptytip", getEmptyText());
        }
        if (StringUtils.isNotBlank(getLockedEmptyTip())) {
            editor.put("lockedemptytip", getLockedEmptyTip());
        }
        return editor;
    }
}
