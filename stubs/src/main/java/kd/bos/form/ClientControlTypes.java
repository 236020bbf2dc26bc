// Stand-in for the platform's client control type names: the "type" values written into client control maps.
package kd.bos.form;

public final class ClientControlTypes {
    public static final String CascadeMenu = "cascademenu";

    private ClientControlTypes() {
    }
}
