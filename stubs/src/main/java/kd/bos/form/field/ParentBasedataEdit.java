// Stand-in for the platform's parent base-data editor: a BasedataEdit for a group or parent record.
package kd.bos.form.field;

public class ParentBasedataEdit extends BasedataEdit {
}
