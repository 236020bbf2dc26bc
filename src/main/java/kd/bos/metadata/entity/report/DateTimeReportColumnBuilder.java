/*
 * Builds a DateTimeReportColumn for date and date-time fields: the shared column data, then the
 * entry field's mask.
 */
package kd.bos.metadata.entity.report;

import kd.bos.entity.report.DateTimeReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.form.control.EntryFieldAp;

public class DateTimeReportColumnBuilder extends ReportColumnBuilder {

	@Override
	public ReportColumn createReportColumn(EntryFieldAp field) {
		DateTimeReportColumn column = new DateTimeReportColumn();
		createReportColumn(field, column);
		column.setMask(field.getMask());
		return column;
	}
}
