// Stand-in for the platform's assistant-data editor: a BasedataEdit that may hang under a parent assistant field.
package kd.bos.form.field;

public class AssistantEdit extends BasedataEdit {
    private String controlPropName;
    private String parentAsstId;
    private boolean parentAsst;

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    public String getParentAsstId() {
        return parentAsstId;
    }

    public void setParentAsstId(String parentAsstId) {
        this.parentAsstId = parentAsstId;
    }

    public boolean isParentAsst() {
        return parentAsst;
    }

    public void setParentAsst(boolean parentAsst) {
        this.parentAsst = parentAsst;
    }
}
