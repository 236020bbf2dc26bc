/*
 * Row of a print data grid; takes the grid's data source and passes it to its cells.
 */
package kd.bos.metadata.print.control;

import kd.bos.form.control.Control;

public class DataRow extends BaseContainer<Control> {
}
