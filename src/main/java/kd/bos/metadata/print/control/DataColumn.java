/*
 * Column of a print data grid; takes the grid's text colour when it has none.
 */
package kd.bos.metadata.print.control;

import kd.bos.form.control.Control;

public class DataColumn extends BaseControl<Control> {
}
