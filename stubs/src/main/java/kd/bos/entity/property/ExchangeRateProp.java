// Stand-in for the platform's exchange rate property: a decimal rate between the original and target currency fields.
package kd.bos.entity.property;

import kd.bos.dataentity.entity.SimplePropertyAttribute;

public class ExchangeRateProp extends DecimalProp {
	private String originalCurrencyFieldKey;
	private String targetCurrencyFieldKey;

	@SimplePropertyAttribute(name = "OriginalCurrencyFieldKey")
	public String getOriginalCurrencyFieldKey() {
		return originalCurrencyFieldKey;
	}

	public void setOriginalCurrencyFieldKey(String originalCurrencyFieldKey) {
		this.originalCurrencyFieldKey = originalCurrencyFieldKey;
	}

	@SimplePropertyAttribute(name = "TargetCurrencyFieldKey")
	public String getTargetCurrencyFieldKey() {
		return targetCurrencyFieldKey;
	}

	public void setTargetCurrencyFieldKey(String targetCurrencyFieldKey) {
		this.targetCurrencyFieldKey = targetCurrencyFieldKey;
	}
}
