// Stand-in for the platform's user settings writer: settings are kept in this process per user and
// key; a new setting gets an id from the global id counter.
package kd.bos.userconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.db.DB;
import kd.bos.entity.userconfig.UserConfig;

public class UserConfigWriter {
    static final Map<String, UserConfig> CONFIGS = new ConcurrentHashMap<>();

    static String key(String configKey, long userId) {
        return userId + "|" + configKey;
    }

    public boolean saveUserConfig(UserConfig config, StringBuilder message) {
        if (config.getId() == null) {
            config.setId(DB.genGlobalLongId());
        }
        CONFIGS.put(key(config.getKey(), config.getUserId()), config);
        return true;
    }

    public boolean deleteUserConfig(String configKey, long userId) {
        return CONFIGS.remove(key(configKey, userId)) != null;
    }
}
