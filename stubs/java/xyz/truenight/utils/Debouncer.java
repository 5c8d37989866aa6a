/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: passes on a value once
 * updates have stopped for a while.
 */
package xyz.truenight.utils;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import xyz.truenight.utils.interfaces.Consumer;

/**
 * Each update restarts the delay. When the delay passes with no newer update, the consumer gets
 * the last value, on a background thread.
 */
public class Debouncer<T> {

    private final long mDelay;
    private final Consumer<T> mConsumer;
    private ScheduledFuture<?> mPending;
    private T mValue;
    private long mGeneration;

    public Debouncer(long delayMillis, Consumer<T> consumer) {
        mDelay = delayMillis;
        mConsumer = consumer;
    }

    public synchronized void update(T value) {
        mValue = value;
        if (mPending != null) {
            mPending.cancel(false);
        }
        final long generation = ++mGeneration;
        mPending = Scheduler.get().schedule(new Runnable() {
            @Override
            public void run() {
                T latest;
                synchronized (Debouncer.this) {
                    // A newer update has taken over.
                    if (generation != mGeneration) {
                        return;
                    }
                    latest = mValue;
                    mValue = null;
                    mPending = null;
                }
                mConsumer.consume(latest);
            }
        }, mDelay, TimeUnit.MILLISECONDS);
    }
}
