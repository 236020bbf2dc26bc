// Stand-in for the platform's thread pools: a fixed pool of named daemon threads; each task runs with
// the request context of the thread that submitted it.
package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kd.bos.context.RequestContext;

public class ThreadPools {
    public static ExecutorService newExecutorService(String name, int threads) {
        AtomicInteger seq = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(threads, threads, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), r -> {
                    Thread t = new Thread(r, name + "-" + seq.incrementAndGet());
                    t.setDaemon(true);
                    return t;
                }) {
            @Override
            public void execute(Runnable task) {
                RequestContext ctx = RequestContext.get();
                super.execute(() -> {
                    RequestContext previous = RequestContext.get();
                    RequestContext.set(ctx);
                    try {
                        task.run();
                    } finally {
                        RequestContext.set(previous);
                    }
                });
            }
        };
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
