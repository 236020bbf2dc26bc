// Stand-in for the platform's embedded-form parameter item: the element type of EmbedFormShowParam's stored parameter list.
package kd.bos.form.control.embedform;

public class EmbedFormShowParamItem {
}
