// Stand-in for the platform's simplified-to-traditional Chinese converter: no character table is held
// here, so the text is returned as it is.
package kd.bos.lang;

public class STConverter {
    public static String sc2tc(String text) {
        return text;
    }
}
