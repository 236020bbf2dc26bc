// Stand-in for the platform's runtime CustomDesigner control: a plain Control the CustomDesignerAp model builds.
package kd.bos.form.control;

public class CustomDesigner extends Control {
}
