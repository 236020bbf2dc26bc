// Stand-in for the platform's flex-field editor: a FieldEdit over a flex (multi-dimension) field with its type and split settings.
package kd.bos.form.field;

public class FlexEdit extends FieldEdit {
    private int flexTypeId;
    private boolean basedataShowFrequent;
    private boolean needSplit;
    private boolean defaultSplit;

    public int getFlexTypeId() {
        return flexTypeId;
    }

    public void setFlexTypeId(int flexTypeId) {
        this.flexTypeId = flexTypeId;
    }

    public boolean isBasedataShowFrequent() {
        return basedataShowFrequent;
    }

    public void setBasedataShowFrequent(boolean basedataShowFrequent) {
        this.basedataShowFrequent = basedataShowFrequent;
    }

    public boolean isNeedSplit() {
        return needSplit;
    }

    public void setNeedSplit(boolean needSplit) {
        this.needSplit = needSplit;
    }

    public boolean isDefaultSplit() {
        return defaultSplit;
    }

    public void setDefaultSplit(boolean defaultSplit) {
        this.defaultSplit = defaultSplit;
    }
}
