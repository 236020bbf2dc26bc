/*
 * Builds a TextReportColumn after the shared properties are filled, then copies the password flag
 * when the underlying field is a TelephoneField or a TextField.
 */
package kd.bos.metadata.entity.report;

import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.TextReportColumn;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TelephoneField;
import kd.bos.metadata.entity.commonfield.TextField;
import kd.bos.metadata.form.control.EntryFieldAp;

/**
 * @Description 文本字段构建器
 */
public class TextReportColumnBuilder extends ReportColumnBuilder {

    @Override
    public ReportColumn createReportColumn(EntryFieldAp field) {
        TextReportColumn textReportColumn = new TextReportColumn();
        createReportColumn(field, textReportColumn);
        Field<?> f = field.getField();
        // Only telephone fields get origin type "telephone"; for other fields it is left unset.
        if (f instanceof TelephoneField) {
            TelephoneField actualField = (TelephoneField) f;
            textReportColumn.setPassword(actualField.isPassword());
            textReportColumn.setOriginType("telephone");
        }
        
        // Any other field type gets no password flag from this builder.
        if (f instanceof TextField) {
            TextField actualField = (TextField) f;
            textReportColumn.setPassword(actualField.isPassword());
        }
        return textReportColumn;
    }
}
