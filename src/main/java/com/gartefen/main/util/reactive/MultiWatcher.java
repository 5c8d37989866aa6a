/*
 * Combines several InWatchers into one listener. Each InWatcher forwards its value through a
 * delegate, which stores it in the slot matching that watcher's position in the constructor
 * arguments. After every update onDataChanged receives all slots, while onData fires only when no
 * slot is null. read, watch, listen and release pass the whole set to Reactive.
 */
package com.gartefen.main.util.reactive;

import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.List;

public abstract class MultiWatcher {

    private final InWatcher mWatchers[];
    /**
     * Holds the latest value of each watcher, index-aligned with mWatchers. Slots stay null until
     * their watcher reports.
     */
    private final Object data[];

    public MultiWatcher(InWatcher... watchers) {
        mWatchers = watchers;
        data = new Object[watchers.length];

        final List<InWatcher> watcherList = Arrays.asList(mWatchers);

        for (final InWatcher watcher : watcherList) {
            watcher.setDelegate(new InWatcher.OnDataDelegate() {
                @Override
                public void onDataChanged(@Nullable Object object) {
                    // The slot index is found by position in the list, so it is the one the
                    // watcher was passed at.
                    data[watcherList.indexOf(watcher)] = object;
                    // A watcher reporting null resets its slot, which keeps onData from firing
                    // until it reports a value again.
                    if (notNull(data)) {
                        MultiWatcher.this.onData(Arrays.asList(data));
                    }
                    MultiWatcher.this.onDataChanged(Arrays.asList(data));
                }
            });
        }
    }

    private boolean notNull(Object[] data) {
        for (Object o : data) {
            if (o == null) {
                return false;
            }
        }
        return true;
    }

    public void onData(List<?> data) {
    }

    public void onDataChanged(List<?> data) {
    }

    public void read() {
        Reactive.read(mWatchers);
    }

    public void watch() {
        Reactive.watch(mWatchers);
    }

    public void listen() {
        Reactive.listen(mWatchers);
    }

    /**
     * Unsubscribes each inner watcher separately. Reactive's release(Watcher) calls
     * Data.unsubscribe.
     */
    public void release() {
        for (InWatcher watcher : mWatchers) {
            Reactive.release(watcher);
        }
    }

    public static final class InWatcher<T> extends Watcher<T> {

        interface OnDataDelegate {
            void onDataChanged(@Nullable Object object);
        }

        private OnDataDelegate delegate;

        public InWatcher(Route route, Route... path) {
            super(route, path);
        }

        public InWatcher(List<Route> route) {
            super(route);
        }

        public void setDelegate(OnDataDelegate delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onDataChanged(@Nullable T data) {
            // Without a delegate the value is dropped. Standalone InWatchers therefore report
            // nothing.
            if (delegate != null) {
                delegate.onDataChanged(data);
            }
        }
    }

}
