/*
 * Field display style of a format rule: the RowStyle part applies to the caption, the value part
 * to the field's value area.
 */
package kd.bos.metadata.form.rule;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class DisplayStyle extends RowStyle {

    private String valueForeColor;

    private String valueBackgroundColor;

    private int valueFontSize = 12;

    @SimplePropertyAttribute
    public String getValueForeColor() {
        return valueForeColor;
    }

    public void setValueForeColor(String valueForeColor) {
        this.valueForeColor = valueForeColor;
    }

    @SimplePropertyAttribute
    public String getValueBackgroundColor() {
        return valueBackgroundColor;
    }

    public void setValueBackgroundColor(String valueBackgroundColor) {
        this.valueBackgroundColor = valueBackgroundColor;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("12")
    public int getValueFontSize() {
        return valueFontSize;
    }

    public void setValueFontSize(int valueFontSize) {
        this.valueFontSize = valueFontSize;
    }
}
