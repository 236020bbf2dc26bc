// Stand-in for the platform's languages: the current one comes from the request context, zh_CN by default.
package kd.bos.lang;

import java.util.Locale;

import kd.bos.context.RequestContext;

public enum Lang {
    zh_CN(Locale.SIMPLIFIED_CHINESE), zh_TW(Locale.TRADITIONAL_CHINESE), en_US(Locale.US);

    private final Locale locale;

    Lang(Locale locale) {
        this.locale = locale;
    }

    public Locale getLocale() {
        return locale;
    }

    public static Lang defaultLang() {
        return zh_CN;
    }

    public static Lang get() {
        RequestContext ctx = RequestContext.get();
        return ctx == null || ctx.getLang() == null ? defaultLang() : ctx.getLang();
    }

    public static Lang from(String code) {
        return valueOf(code);
    }
}
