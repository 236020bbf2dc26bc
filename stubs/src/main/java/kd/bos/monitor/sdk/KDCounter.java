// Stand-in for the platform's monitoring counter: there is no monitoring server here, so counting is a no-op.
package kd.bos.monitor.sdk;

public class KDCounter {
    public static KDCounter build(String name, String description) {
        return new KDCounter();
    }

    public void inc() {
    }
}
