// Stand-in for the platform's product settings contract: fields a form must not offer.
package kd.bos.product;

import java.util.List;

public interface ICoreProductSettingService {
    List<String> getFormDisVisitField(String entityNumber);
}
