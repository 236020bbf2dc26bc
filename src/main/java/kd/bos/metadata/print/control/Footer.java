/*
 * Page footer area of a print template.
 */
package kd.bos.metadata.print.control;

import kd.bos.form.control.Control;

public class Footer extends BaseContainer<Control> {
}
