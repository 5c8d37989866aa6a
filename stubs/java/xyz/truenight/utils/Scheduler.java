/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: the shared timer thread
 * behind Debouncer and OptimalUpdater.
 */
package xyz.truenight.utils;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

/**
 * One daemon thread for delayed work, so pending timers never keep the process alive.
 */
final class Scheduler {

    private static ScheduledExecutorService sExecutor;

    private Scheduler() {
    }

    static synchronized ScheduledExecutorService get() {
        if (sExecutor == null) {
            sExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "utils-scheduler");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return sExecutor;
    }
}
