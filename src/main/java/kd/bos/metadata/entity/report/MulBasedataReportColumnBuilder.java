/*
 * Builds the column of a multi base data field read from a query data source: the shared column
 * data (referenced entity and display property) typed "mulbasedata".
 */
package kd.bos.metadata.entity.report;

import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.form.control.EntryFieldAp;

public class MulBasedataReportColumnBuilder extends ReportColumnBuilder {

	@Override
	public ReportColumn createReportColumn(EntryFieldAp field) {
		ReportColumn column = super.createReportColumn(field);
		column.setFieldType("mulbasedata");
		return column;
	}
}
