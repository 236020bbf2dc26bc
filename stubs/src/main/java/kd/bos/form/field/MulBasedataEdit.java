// Stand-in for the platform's multi-select base-data editor: a BasedataEdit that picks several records, with the fields shown for them.
package kd.bos.form.field;

import kd.bos.entity.SelectedDisplayField;

public class MulBasedataEdit extends BasedataEdit {
    private SelectedDisplayField selectedDisplayField;

    public SelectedDisplayField getSelectedDisplayField() {
        return selectedDisplayField;
    }

    public void setSelectedDisplayField(SelectedDisplayField selectedDisplayField) {
        this.selectedDisplayField = selectedDisplayField;
    }
}
