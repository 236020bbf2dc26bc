// Stand-in for the platform's number editor: a FieldEdit for decimal fields with its summary kind.
package kd.bos.form.field;

public class DecimalEdit extends FieldEdit {
    private int summary;

    public int getSummary() {
        return summary;
    }

    public void setSummary(int summary) {
        this.summary = summary;
    }
}
