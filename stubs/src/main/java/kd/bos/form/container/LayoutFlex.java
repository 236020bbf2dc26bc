// Stand-in for the platform's runtime LayoutFlex container: a Container the LayoutFlexAp model builds.
package kd.bos.form.container;

public class LayoutFlex extends Container {
}
