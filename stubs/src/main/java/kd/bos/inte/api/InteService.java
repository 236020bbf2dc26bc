// Stand-in for the platform's internationalisation service implementation: the enabled languages are
// held here, zh_CN only unless the start or a test sets others.
package kd.bos.inte.api;

import java.util.ArrayList;
import java.util.List;

public class InteService implements IInteService {
    private volatile List<String> langs = List.of("zh_CN");

    public void setEnabledLangs(String... numbers) {
        langs = List.of(numbers);
    }

    @Override
    public List<EnabledLang> getEnabledLang() {
        List<EnabledLang> list = new ArrayList<>(langs.size());
        for (String number : langs) {
            list.add(new EnabledLang(number));
        }
        return list;
    }

    @Override
    public List<EnabledLang> getRebuildMetaLang() {
        return getEnabledLang();
    }
}
