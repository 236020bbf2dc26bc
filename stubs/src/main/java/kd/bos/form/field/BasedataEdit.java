// Stand-in for the platform's base-data editor: a FieldEdit bean with the selector settings for picking a base-data record.
package kd.bos.form.field;

public class BasedataEdit extends FieldEdit {
    private boolean f7MultipleSelect;
    private String flexKey;
    private String displayProp;
    private String editSearchProp;
    private boolean showUsed;
    private boolean showFrequent;
    private String layoutId;

    public boolean isF7MultipleSelect() {
        return f7MultipleSelect;
    }

    public void setF7MultipleSelect(boolean f7MultipleSelect) {
        this.f7MultipleSelect = f7MultipleSelect;
    }

    public String getFlexKey() {
        return flexKey;
    }

    public void setFlexKey(String flexKey) {
        this.flexKey = flexKey;
    }

    public String getDisplayProp() {
        return displayProp;
    }

    public void setDisplayProp(String displayProp) {
        this.displayProp = displayProp;
    }

    public String getEditSearchProp() {
        return editSearchProp;
    }

    public void setEditSearchProp(String editSearchProp) {
        this.editSearchProp = editSearchProp;
    }

    public boolean isShowUsed() {
        return showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public boolean isShowFrequent() {
        return showFrequent;
    }

    public void setShowFrequent(boolean showFrequent) {
        this.showFrequent = showFrequent;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }
}
