// Stand-in for the platform's entity tracing span: no tracing backend here, so the span is never
// realtime and its tags go nowhere.
package kd.bos.dataentity.trace;

public class EntityTraceSpan implements AutoCloseable {
    public boolean isRealtime() {
        return false;
    }

    public void addLocaleTag(String key, Object value) {
    }

    @Override
    public void close() {
    }
}
