/*
 * Builds the column of a picture field: the shared column data typed "picture", also for picture
 * field classes missing from the report type table.
 */
package kd.bos.metadata.entity.report;

import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.form.control.EntryFieldAp;

public class PictureReportColumnBuilder extends ReportColumnBuilder {

	@Override
	public ReportColumn createReportColumn(EntryFieldAp field) {
		ReportColumn column = super.createReportColumn(field);
		column.setFieldType("picture");
		return column;
	}
}
