// Stand-in for the platform's user settings query: reads the settings kept by UserConfigWriter.
package kd.bos.userconfig;

import kd.bos.entity.userconfig.UserConfig;

public class UserConfigQuery {
    public UserConfig getUserConfig(String configKey, long userId) {
        return UserConfigWriter.CONFIGS.get(UserConfigWriter.key(configKey, userId));
    }
}
