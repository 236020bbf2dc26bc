/*
 * Extends RowStyle with one more string property, valueFontSize, which the annotated getter
 * exposes as a simple metadata property.
 */
package kd.bos.metadata.form.front;

import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.metadata.form.rule.RowStyle;

public class DisplayStyles extends RowStyle{
	
	private String valueFontSize;
	
	@SimplePropertyAttribute
	public String getValueFontSize() {
		return valueFontSize;
	}

	public void setValueFontSize(String valueFontSize) {
		this.valueFontSize = valueFontSize;
	}

}
