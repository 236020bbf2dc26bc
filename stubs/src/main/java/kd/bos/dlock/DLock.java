// Stand-in for the platform's distributed lock: named locks inside this process, reentrant per thread.
// unlock() and close() release only holds this object took; unlocking without a hold does nothing.
package kd.bos.dlock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class DLock implements AutoCloseable {
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final ReentrantLock lock;
    private int holds;

    private DLock(String name) {
        this.lock = LOCKS.computeIfAbsent(name, k -> new ReentrantLock());
    }

    public static DLock create(String name) {
        return new DLock(name);
    }

    /** Fast mode only matters to the remote lock server; here it changes nothing. */
    public DLock fastMode() {
        return this;
    }

    public boolean tryLock() {
        return held(lock.tryLock());
    }

    public boolean tryLock(long waitMillis) {
        try {
            return held(lock.tryLock(waitMillis, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public void lock() {
        lock.lock();
        holds++;
    }

    private boolean held(boolean got) {
        if (got) {
            holds++;
        }
        return got;
    }

    public void unlock() {
        if (holds > 0 && lock.isHeldByCurrentThread()) {
            lock.unlock();
            holds--;
        }
    }

    @Override
    public void close() {
        while (holds > 0 && lock.isHeldByCurrentThread()) {
            unlock();
        }
    }
}
