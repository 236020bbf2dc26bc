/*
 * Reference to a field or control by its id, as rule actions and operations store it; at runtime
 * the same holder may carry a field key instead.
 */
package kd.bos.metadata.form.rule;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FieldId {

    private String id;

    public FieldId() {
    }

    public FieldId(String id) {
        this.id = id;
    }

    @SimplePropertyAttribute(isPrimaryKey = true)
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
