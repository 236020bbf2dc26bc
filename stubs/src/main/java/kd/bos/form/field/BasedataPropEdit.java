// Stand-in for the platform's base-data property editor: a FieldEdit showing a property of a base-data field through that property's own editor.
package kd.bos.form.field;

public class BasedataPropEdit extends FieldEdit {
    private String refBasedataProp;
    private FieldEdit propEdit;
    private String refDisplayProp;

    public String getRefBasedataProp() {
        return refBasedataProp;
    }

    public void setRefBasedataProp(String refBasedataProp) {
        this.refBasedataProp = refBasedataProp;
    }

    public FieldEdit getPropEdit() {
        return propEdit;
    }

    public void setPropEdit(FieldEdit propEdit) {
        this.propEdit = propEdit;
    }

    public String getRefDisplayProp() {
        return refDisplayProp;
    }

    public void setRefDisplayProp(String refDisplayProp) {
        this.refDisplayProp = refDisplayProp;
    }
}
