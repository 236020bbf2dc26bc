/*
 * Print grid bound to an entry data source; holds its data rows and columns.
 */
package kd.bos.metadata.print.control;

import kd.bos.form.control.Control;

public class DataGrid extends BaseContainer<Control> {
}
