// Stand-in for the platform's amount editor: a DecimalEdit that can act as a voucher (debit/credit) editor.
package kd.bos.form.field;

public class AmountEdit extends DecimalEdit {
    private boolean voucherEditor;

    public boolean isVoucherEditor() {
        return voucherEditor;
    }

    public void setVoucherEditor(boolean voucherEditor) {
        this.voucherEditor = voucherEditor;
    }
}
