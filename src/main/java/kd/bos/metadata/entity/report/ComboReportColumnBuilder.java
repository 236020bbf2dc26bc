/*
 * Builds a ComboReportColumn for single-choice fields: the shared column data, then the combo
 * items of the field (value, caption, image, visibility) and the control's combo show style.
 */
package kd.bos.metadata.entity.report;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.ValueMapItem;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.entity.commonfield.ComboField;
import kd.bos.metadata.entity.commonfield.ComboItem;
import kd.bos.metadata.form.control.EntryFieldAp;

public class ComboReportColumnBuilder extends ReportColumnBuilder {

	@Override
	public ReportColumn createReportColumn(EntryFieldAp field) {
		ComboReportColumn column = new ComboReportColumn();
		createReportColumn(field, column);
		column.setComboShowStyle(field.getComboShowStyle());
		column.setComboItems(getComboItems(field));
		return column;
	}

	/** The field's combo items as value map items; empty for a field that is no combo. */
	static List<ValueMapItem> getComboItems(EntryFieldAp field) {
		List<ValueMapItem> items = new ArrayList<>();
		if (field.getField() instanceof ComboField) {
			for (ComboItem item : ((ComboField) field.getField()).getItems()) {
				items.add(new ValueMapItem(item.getImageKey(), item.getValue(), item.getCaption(), item.isItemVisible()));
			}
		}
		return items;
	}
}
