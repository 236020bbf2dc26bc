// Stand-in for the platform's flow designer service: flow references are kept in this process,
// keyed by ids from a counter.
package kd.bos.kflow.api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class FlowDesignService implements IFlowDesignService {
    private final AtomicLong ids = new AtomicLong();
    private final Map<Long, Map<String, Object>> references = new ConcurrentHashMap<>();

    @Override
    public void deleteReference(Object[] refIds) {
        for (Object id : refIds) {
            if (id instanceof Number) {
                references.remove(((Number) id).longValue());
            }
        }
    }

    @Override
    public void batchCreateReference(List<Map<String, Object>> refs) {
        for (Map<String, Object> ref : refs) {
            references.put(ids.incrementAndGet(), ref);
        }
    }
}
