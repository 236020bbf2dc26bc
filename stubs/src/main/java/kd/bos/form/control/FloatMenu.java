// Stand-in for the platform's runtime float menu: a Container the FloatMenuAp model builds.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public class FloatMenu extends Container {
}
