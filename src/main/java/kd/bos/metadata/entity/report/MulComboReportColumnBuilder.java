/*
 * Builds a MulComboReportColumn for multi-choice fields: the shared column data, then the combo
 * items of the field and the control's combo show style.
 */
package kd.bos.metadata.entity.report;

import kd.bos.entity.report.MulComboReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.form.control.EntryFieldAp;

public class MulComboReportColumnBuilder extends ReportColumnBuilder {

	@Override
	public ReportColumn createReportColumn(EntryFieldAp field) {
		MulComboReportColumn column = new MulComboReportColumn();
		createReportColumn(field, column);
		column.setComboShowStyle(field.getComboShowStyle());
		column.setComboItems(ComboReportColumnBuilder.getComboItems(field));
		return column;
	}
}
