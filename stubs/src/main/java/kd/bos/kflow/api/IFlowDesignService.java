// Stand-in for the platform's flow designer service contract: references from forms to flows.
package kd.bos.kflow.api;

import java.util.List;
import java.util.Map;

public interface IFlowDesignService {
    void deleteReference(Object[] ids);

    void batchCreateReference(List<Map<String, Object>> references);
}
