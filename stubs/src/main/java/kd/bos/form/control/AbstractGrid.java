// Stand-in for the platform's runtime grid base: a Container whose children are the grid's column editors.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public abstract class AbstractGrid extends Container {
}
