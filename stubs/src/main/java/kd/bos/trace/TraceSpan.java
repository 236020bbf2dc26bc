// Stand-in for the platform's tracing span: a no-op span (no tracing backend here).
package kd.bos.trace;

public class TraceSpan implements AutoCloseable {
    @Override
    public void close() {
    }
}
