// Stand-in for the platform's close callback: the token a parent view passes with a dialog to be called back when it closes.
package kd.bos.form;

public class CloseCallBack {
}
