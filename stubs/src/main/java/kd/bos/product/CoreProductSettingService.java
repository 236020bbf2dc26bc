// Stand-in for the platform's product settings: this host has none, so no form hides any field.
package kd.bos.product;

import java.util.List;

public class CoreProductSettingService implements ICoreProductSettingService {
    @Override
    public List<String> getFormDisVisitField(String entityNumber) {
        return null;
    }
}
