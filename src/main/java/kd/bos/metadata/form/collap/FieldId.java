/*
 * Field reference that also carries the field key, as the flat-panel summary field list stores
 * it; the id part is the rule package's FieldId.
 */
package kd.bos.metadata.form.collap;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class FieldId extends kd.bos.metadata.form.rule.FieldId {

    private String key;

    @SimplePropertyAttribute
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
