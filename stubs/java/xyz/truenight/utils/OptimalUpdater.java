/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: runs an update at most
 * once per interval however often it is asked for.
 */
package xyz.truenight.utils;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

/**
 * Requests arriving while a run is already due are merged into it. A run happens no sooner than
 * the interval after the previous one, so the last request is always followed by a run. The
 * runnable is called on a background thread.
 */
public class OptimalUpdater {

    private final long mInterval;
    private final Runnable mRunnable;
    private boolean mScheduled;
    private long mLastRun = -1;

    public OptimalUpdater(long intervalMillis, Runnable runnable) {
        mInterval = intervalMillis;
        mRunnable = runnable;
    }

    public synchronized void update() {
        if (mScheduled) {
            return;
        }
        mScheduled = true;
        long wait = mLastRun < 0 ? 0 : Math.max(0, mLastRun + mInterval - SystemClock.elapsedRealtime());
        Scheduler.get().schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (OptimalUpdater.this) {
                    mScheduled = false;
                    mLastRun = SystemClock.elapsedRealtime();
                }
                mRunnable.run();
            }
        }, wait, TimeUnit.MILLISECONDS);
    }
}
