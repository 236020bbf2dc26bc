/*
 * One property of a KWC page control, as a name and its value in text form.
 */
package kd.bos.metadata.kwcform.manual;

import kd.bos.dataentity.entity.DataEntityTypeAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;

@DataEntityTypeAttribute(name = "property")
public class KWCProperty {

    private String name;

    private String value;

    @SimplePropertyAttribute(isPrimaryKey = true, name = "name")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @SimplePropertyAttribute(name = "value")
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
