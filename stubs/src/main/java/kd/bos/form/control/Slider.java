// Stand-in for the platform's runtime Slider control: a plain Control the SliderAp model builds.
package kd.bos.form.control;

public class Slider extends Control {
}
