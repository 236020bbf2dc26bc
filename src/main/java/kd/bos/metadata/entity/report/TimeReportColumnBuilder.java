/*
 * Builds a TimeReportColumn for time fields: the inherited builder step fills the shared column
 * properties first, then the entry field's mask is copied over.
 */
package kd.bos.metadata.entity.report;

import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.TimeReportColumn;
import kd.bos.metadata.form.control.EntryFieldAp;

/**
 * @Description 时间字段构造器
 */
public class TimeReportColumnBuilder extends ReportColumnBuilder {

    @Override
    public ReportColumn createReportColumn(EntryFieldAp field) {
        TimeReportColumn timeReportColumn = new TimeReportColumn();
        createReportColumn(field, timeReportColumn);
        timeReportColumn.setMask(field.getMask());
        return timeReportColumn;
    }

}
