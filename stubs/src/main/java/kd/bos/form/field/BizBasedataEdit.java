// Stand-in for the platform's business base-data editor: a BasedataEdit for business-controlled base data.
package kd.bos.form.field;

public class BizBasedataEdit extends BasedataEdit {
}
