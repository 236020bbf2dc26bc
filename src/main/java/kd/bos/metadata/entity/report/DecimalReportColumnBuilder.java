/*
 * Builds a DecimalReportColumn for numeric fields: the inherited two-argument createReportColumn
 * fills the shared column properties first, then summary, zero-scale display and format string are
 * copied from the entry field layout.
 */
package kd.bos.metadata.entity.report;

import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.form.control.EntryFieldAp;

/**
 * @Description 浮点字段构建器
 */
public class DecimalReportColumnBuilder extends ReportColumnBuilder {

    @Override
    public ReportColumn createReportColumn(EntryFieldAp field) {
        DecimalReportColumn decimal = new DecimalReportColumn();
        createReportColumn(field, decimal);
        decimal.setSummary(field.getSummary());
        decimal.setNoDisplayScaleZero(field.isNoDisplayScaleZero());
        decimal.setDisplayFormatString(field.getDisplayFormatString());
        return decimal;
    }

}
