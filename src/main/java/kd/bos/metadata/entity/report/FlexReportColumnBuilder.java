/*
 * Builds a FlexReportColumn: the common column properties are filled first. The split, max-show,
 * default-split and expand settings are then copied from the entry field layout, but only when its
 * underlying field is a FlexField; for any other field they are left as the new column has them.
 */
package kd.bos.metadata.entity.report;

import kd.bos.entity.report.FlexReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.metadata.entity.businessfield.FlexField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.form.control.EntryFieldAp;

/**
 * @Description 辅助资料字段构建器
 */
public class FlexReportColumnBuilder extends ReportColumnBuilder {

    @Override
    public ReportColumn createReportColumn(EntryFieldAp field) {
        FlexReportColumn flexReportColumn = new FlexReportColumn();
        createReportColumn(field, flexReportColumn);
        Field<?> f = field.getField();
        if (f instanceof FlexField) {
            flexReportColumn.setNeedSplit(field.isNeedSplit());
            flexReportColumn.setFlexMaxShow(field.getFlexMaxShow());
            flexReportColumn.setDefaultSplit(field.isDefaultSplit());
            flexReportColumn.setExpandBaseProp(field.isExpandBaseProp());
        }
        return flexReportColumn;
    }

}
