// Stand-in for the platform's runtime AdvFilterGrid control: a plain Control the AdvFilterGridAp model builds.
package kd.bos.form.control;

public class AdvFilterGrid extends Control {
}
