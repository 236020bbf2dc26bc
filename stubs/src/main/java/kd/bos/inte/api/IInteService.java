// Stand-in for the platform's internationalisation service: the languages enabled for this account.
package kd.bos.inte.api;

import java.util.List;

public interface IInteService {
    List<EnabledLang> getEnabledLang();

    /** Languages the runtime metadata is built for. */
    List<EnabledLang> getRebuildMetaLang();
}
