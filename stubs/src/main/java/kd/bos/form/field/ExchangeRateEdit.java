// Stand-in for the platform's exchange-rate editor: a DecimalEdit linked to its currency, rate-type, date and quotation fields.
package kd.bos.form.field;

public class ExchangeRateEdit extends DecimalEdit {
    private String originalCurrencyFieldKey;
    private String targetCurrencyFieldKey;
    private String exRateTypeFieldKey;
    private String exRateDateFieldKey;
    private String exRateQuotationKey;

    public String getOriginalCurrencyFieldKey() {
        return originalCurrencyFieldKey;
    }

    public void setOriginalCurrencyFieldKey(String originalCurrencyFieldKey) {
        this.originalCurrencyFieldKey = originalCurrencyFieldKey;
    }

    public String getTargetCurrencyFieldKey() {
        return targetCurrencyFieldKey;
    }

    public void setTargetCurrencyFieldKey(String targetCurrencyFieldKey) {
        this.targetCurrencyFieldKey = targetCurrencyFieldKey;
    }

    public String getExRateTypeFieldKey() {
        return exRateTypeFieldKey;
    }

    public void setExRateTypeFieldKey(String exRateTypeFieldKey) {
        this.exRateTypeFieldKey = exRateTypeFieldKey;
    }

    public String getExRateDateFieldKey() {
        return exRateDateFieldKey;
    }

    public void setExRateDateFieldKey(String exRateDateFieldKey) {
        this.exRateDateFieldKey = exRateDateFieldKey;
    }

    public String getExRateQuotationKey() {
        return exRateQuotationKey;
    }

    public void setExRateQuotationKey(String exRateQuotationKey) {
        this.exRateQuotationKey = exRateQuotationKey;
    }
}
