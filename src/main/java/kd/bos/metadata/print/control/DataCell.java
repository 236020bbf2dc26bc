/*
 * Cell of a print data row. Its type says what it shows: "field" a bound field of the row's data
 * source, "stat" a statistic over such a field, "text" static text.
 */
package kd.bos.metadata.print.control;

import kd.bos.dataentity.entity.DefaultValueAttribute;
import kd.bos.dataentity.entity.SimplePropertyAttribute;
import kd.bos.form.control.Control;

public class DataCell extends BaseControl<Control> {

    private String cellType = "field";

    @SimplePropertyAttribute
    @DefaultValueAttribute("field")
    public String getCellType() {
        return cellType;
    }

    public void setCellType(String cellType) {
        this.cellType = cellType;
    }
}
