// Stand-in for the platform's tracer: hands out no-op spans (no tracing backend here).
package kd.bos.trace;

public class Tracer {
    public static TraceSpan create(String component, String operation) {
        return new TraceSpan();
    }
}
