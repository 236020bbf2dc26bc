// Stand-in for the platform's file helper: cleans a path string of control characters before use.
package kd.bos.util;

public class FileUtils {
    public static String cleanString(String path) {
        if (path == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(path.length());
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!Character.isISOControl(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
