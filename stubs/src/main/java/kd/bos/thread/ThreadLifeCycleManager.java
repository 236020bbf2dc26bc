// Stand-in for the platform's thread life-cycle hook: a pooled thread starting a task gets a fresh thread cache.
package kd.bos.thread;

import kd.bos.cache.ThreadCache;

public class ThreadLifeCycleManager {
    public static void start() {
        ThreadCache.clear();
    }
}
