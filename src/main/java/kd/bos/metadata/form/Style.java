/*
 * Box style of a control: margin, padding and border, each as CSS shorthand text such as
 * "8px 0px". getStyle gives the client form, keyed m, p and b, with only the parts that are set.
 */
package kd.bos.metadata.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.dataentity.utils.StringUtils;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class Style {

    private String margin;

    private String padding;

    private String border;

    @SimplePropertyAttribute(name = "Margin")
    public String getMargin() {
        return margin;
    }

    public void setMargin(String margin) {
        this.margin = margin;
    }

    @SimplePropertyAttribute(name = "Padding")
    public String getPadding() {
        return padding;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    @SimplePropertyAttribute(name = "Border")
    public String getBorder() {
        return border;
    }

    public void setBorder(String border) {
        this.border = border;
    }

    public Map<String, Object> getStyle() {
        Map<String, Object> s = new HashMap<>(3);
        if (StringUtils.isNotBlank(margin)) {
            s.put("m", margin);
        }
        if (StringUtils.isNotBlank(padding)) {
            s.put("p", padding);
        }
        if (StringUtils.isNotBlank(border)) {
            s.put("b", border);
        }
        return s;
    }
}
