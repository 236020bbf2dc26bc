/*
 * Print text: static text or the value of a bound field, as the inherited binding settings say.
 */
package kd.bos.metadata.print.control;

import kd.bos.form.control.Control;

public class Text extends BaseControl<Control> {
}
