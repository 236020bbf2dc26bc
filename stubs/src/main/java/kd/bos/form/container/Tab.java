// Stand-in for the platform's runtime Tab container: a Container the TabAp model builds.
package kd.bos.form.container;

public class Tab extends Container {
}
