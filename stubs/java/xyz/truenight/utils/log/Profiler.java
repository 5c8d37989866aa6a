/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: measures how long named
 * operations take.
 */
package xyz.truenight.utils.log;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named timers grouped in Timing instances. Every stop logs the run's duration with the running
 * count and average; {@link #dump()} gives the totals of all timers.
 */
public final class Profiler {

    private static final String TAG = "Profiler";

    private static final List<Timing> sTimings = new ArrayList<>();
    private static volatile long sStartTime = SystemClock.elapsedRealtime();

    private Profiler() {
    }

    /**
     * The SystemClock.elapsedRealtime() the app started at; stops report their time from it.
     */
    public static void setStartTime(long startTime) {
        sStartTime = startTime;
    }

    public static Timing getNewInstance() {
        Timing timing = new Timing();
        synchronized (sTimings) {
            sTimings.add(timing);
        }
        return timing;
    }

    /**
     * Count, total and average of every timer that has stopped at least once.
     */
    static String dump() {
        StringBuilder builder = new StringBuilder();
        synchronized (sTimings) {
            for (Timing timing : sTimings) {
                synchronized (timing.mMeasures) {
                    for (Measure measure : timing.mMeasures.values()) {
                        if (measure.mCount > 0) {
                            builder.append(measure.summary()).append('\n');
                        }
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * A group of timers, one per name.
     */
    public static class Timing {
        private final Map<String, Measure> mMeasures = new LinkedHashMap<>();

        Timing() {
        }

        public Measure get(String name) {
            synchronized (mMeasures) {
                Measure measure = mMeasures.get(name);
                if (measure == null) {
                    measure = new Measure(name);
                    mMeasures.put(name, measure);
                }
                return measure;
            }
        }
    }

    /**
     * One named timer. Runs on different threads are timed apart.
     */
    public static class Measure {
        private final String mName;
        private final ThreadLocal<Long> mStart = new ThreadLocal<>();
        private int mCount;
        private long mTotal;

        Measure(String name) {
            mName = name;
        }

        public void start() {
            mStart.set(SystemClock.elapsedRealtime());
        }

        /**
         * Ends the run begun by start() on this thread; without one it does nothing.
         */
        public void stop() {
            Long start = mStart.get();
            if (start == null) {
                return;
            }
            mStart.remove();
            long now = SystemClock.elapsedRealtime();
            String summary;
            synchronized (this) {
                mCount++;
                mTotal += now - start;
                summary = summary();
            }
            Log.d(TAG, mName + " took " + (now - start) + " ms at +" + (now - sStartTime) + " ms; " + summary);
        }

        synchronized String summary() {
            return mName + ": count " + mCount + ", total " + mTotal + " ms, average " + (mTotal / mCount) + " ms";
        }
    }
}
