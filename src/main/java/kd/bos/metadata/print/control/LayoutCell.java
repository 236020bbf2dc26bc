/*
 * Cell of a print layout grid; holds controls and takes the row's colours when it has none.
 */
package kd.bos.metadata.print.control;

import kd.bos.form.control.Control;

public class LayoutCell extends BaseContainer<Control> {
}
