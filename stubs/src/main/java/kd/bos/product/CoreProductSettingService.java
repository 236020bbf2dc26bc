// Stand-in for the platform's product settings: the hidden fields per entity are held here (none
// unless the start or a test sets them).
package kd.bos.product;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreProductSettingService implements ICoreProductSettingService {
    private final Map<String, List<String>> disVisitFields = new ConcurrentHashMap<>();

    public void setFormDisVisitField(String entityNumber, List<String> fields) {
        disVisitFields.put(entityNumber, new ArrayList<>(fields));
    }

    @Override
    public List<String> getFormDisVisitField(String entityNumber) {
        List<String> fields = disVisitFields.get(entityNumber);
        return fields == null ? null : new ArrayList<>(fields);
    }
}
