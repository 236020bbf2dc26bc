// Stand-in for the platform's entity tracer: hands out no-op spans (no tracing backend here).
package kd.bos.dataentity.trace;

public class EntityTracer {
    public static EntityTraceSpan create(String component, String operation) {
        return new EntityTraceSpan();
    }
}
