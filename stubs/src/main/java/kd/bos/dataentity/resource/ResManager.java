// Stand-in for the platform's resource texts: no translation bundles are held, so the given text
// (or, when only a resource id is given, the id) is returned, formatted with its arguments.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.lang.Lang;

public class ResManager {
    public static String loadKDString(String text, String resId, String subSystem, Object... args) {
        return args == null || args.length == 0 || text == null ? text : String.format(text, args);
    }

    public static String loadKDString(String text, String resId, SubSystemType subSystem, Object... args) {
        return loadKDString(text, resId, String.valueOf(subSystem), args);
    }

    public static String getKDString(String resId, String subSystem, Object... args) {
        return loadKDString(resId, resId, subSystem, args);
    }

    public static LocaleString getLocaleString(String text, String resId, String subSystem) {
        return new LocaleString(Lang.get().toString(), text);
    }
}
