/*
 * Unit price field: a decimal whose scale follows the currency field named by CurrencyFieldId (its
 * control field); the editor links to that currency or to the main currency.
 */
package kd.bos.metadata.entity.businessfield;

import java.util.Map;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.entity.commonfield.DecimalField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class PriceField extends DecimalField {
	private String currencyFieldId;

	@SimplePropertyAttribute(name = "CurrencyFieldId")
	public String getCurrencyFieldId() {
		return currencyFieldId;
	}

	public void setCurrencyFieldId(String currencyFieldId) {
		this.currencyFieldId = currencyFieldId;
	}

	@Override
	public Field<?> getControlField() {
		return entityMetadata == null || currencyFieldId == null ? null : entityMetadata.getFieldById(currencyFieldId);
	}

	@Override
	public Map<String, Object> createEditor() {
		Map<String, Object> editor = super.createEditor();
		Field<?> currency = getControlField();
		editor.put("sf", currency == null ? "_MainCurrency_" : currency.getKey().toLowerCase());
		editor.put("nt", "price");
		return editor;
	}

	@Override
	public void resetItemId(Map<String, String> idMap) {
		super.resetItemId(idMap);
		String newId = currencyFieldId == null ? null : idMap.get(currencyFieldId);
		if (newId != null) {
			currencyFieldId = newId;
		}
	}

	@Override
	public String getRptColFieldType() {
		return "price";
	}
}
