/*
 * Row of a print layout grid; holds layout cells.
 */
package kd.bos.metadata.print.control;

import kd.bos.form.control.Control;

public class LayoutRow extends BaseContainer<Control> {
}
