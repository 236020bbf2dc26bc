// Stand-in for the platform's script translation cache: this process caches no script translations,
// so removing an entry has nothing to drop.
package kd.bos.dataentity.resource.kingscript;

public class KingScriptLangCacheService {
    private static final KingScriptLangCacheService INSTANCE = new KingScriptLangCacheService();

    public static KingScriptLangCacheService getInstance() {
        return INSTANCE;
    }

    public void remove(String key) {
    }
}
