/*
 * A multi-select combo field whose options are laid out flat by default; the DefaultValueAttribute
 * matches the field initializer, so an unchanged mode counts as the default.
 */
package kd.bos.metadata.entity.commonfield;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class CheckBoxGroupField extends MulComboField{
    
    private String optionDisplayMode = "flat";// flat:平铺单选框
    
    

    @Override
    @SimplePropertyAttribute(name = "OptionDisplayMode")
    @DefaultValueAttribute("flat")
    public String getOptionDisplayMode() {
        return optionDisplayMode;
    }

    @Override
    public void setOptionDisplayMode(String optionDisplayMode) {
        this.optionDisplayMode = optionDisplayMode;
    }
}
