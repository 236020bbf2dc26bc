// Stand-in for the platform's combo property: a text value out of the listed options.
package kd.bos.entity.property;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.CollectionPropertyAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.entity.ValueMapItem;

public class ComboProp extends FieldProp {
	private List<ValueMapItem> comboItems = new ArrayList<>();
	private boolean comboValueCheck;
	private boolean editable;
	private int maxLength;
	private String optionDisplayMode;

	public ComboProp() {
		this.propertyType = String.class;
	}

	@CollectionPropertyAttribute(name = "ComboItems", collectionItemPropertyType = ValueMapItem.class)
	public List<ValueMapItem> getComboItems() {
		return comboItems;
	}

	public void setComboItems(List<ValueMapItem> comboItems) {
		this.comboItems = comboItems;
	}

	@SimplePropertyAttribute(name = "ComboValueCheck")
	public boolean isComboValueCheck() {
		return comboValueCheck;
	}

	public void setComboValueCheck(boolean comboValueCheck) {
		this.comboValueCheck = comboValueCheck;
	}

	@SimplePropertyAttribute(name = "Editable")
	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	@SimplePropertyAttribute(name = "MaxLength")
	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	@SimplePropertyAttribute(name = "OptionDisplayMode")
	public String getOptionDisplayMode() {
		return optionDisplayMode;
	}

	public void setOptionDisplayMode(String optionDisplayMode) {
		this.optionDisplayMode = optionDisplayMode;
	}

	public void setDefValue(String defValue) {
		this.defaultValue = defValue;
	}

	@Override
	public String getFilterControlType() {
		return "enum";
	}

	@Override
	public String getCompareGroupID() {
		return "10,11";
	}
}
