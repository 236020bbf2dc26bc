// Stand-in for the platform's bill reference editor: a BasedataEdit whose selector picks a bill.
package kd.bos.form.field;

public class RefBillEdit extends BasedataEdit {
}
