/*
 * Variable declared on a form: its number, display name, type ("0" text, "1" number) and initial
 * value as text. FormMetadata sends the variables to the client with the value typed.
 */
package kd.bos.metadata.form.front;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FormVariable {

    private String number;

    private LocaleString name;

    private String type = "0";

    private String value;

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @SimplePropertyAttribute
    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    @SimplePropertyAttribute
    @DefaultValueAttribute("0")
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @SimplePropertyAttribute
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
