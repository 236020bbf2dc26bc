// Stand-in for the platform's pinyin helper: hands Chinese characters on to pinyin4j (lower case, no tone
// marks, v for ü, the first reading of a character with several); other characters stay as they are.
package kd.bos.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinUtil {
    public static String getFullSpellByName(String name) {
        return spell(name, false);
    }

    public static String getFirstSpellByName(String name) {
        return spell(name, true);
    }

    private static String spell(String name, boolean firstLetters) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : name.toCharArray()) {
            String[] readings;
            try {
                readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                throw new IllegalStateException(e);
            }
            if (readings == null || readings.length == 0) {
                sb.append(c);
            } else {
                sb.append(firstLetters ? readings[0].substring(0, 1) : readings[0]);
            }
        }
        return sb.toString();
    }
}
