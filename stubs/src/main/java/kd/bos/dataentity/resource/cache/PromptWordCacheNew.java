// Stand-in for the platform's prompt-word translations: no translation bundles are held, so the given
// text is the prompt word in every language.
package kd.bos.dataentity.resource.cache;

import kd.bos.lang.Lang;

public class PromptWordCacheNew {
    public static String getPromptWord(String text, String resId, Lang lang, String subSystem) {
        return text;
    }
}
