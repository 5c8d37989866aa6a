/*
 * Receives data events on a background-thread listener, keeps those whose route matches its own,
 * and delivers their payload to listeners on the thread its mode selects. Matching events go to
 * schedule(), or through a debouncer that calls schedule() once debounce() has set one. Events on
 * the route plus Path.SYNC go to sync listeners instead. schedule() runs data() inline, posts it
 * to a main-looper Handler, or queues it on one executor shared by all watchers. data() stores the
 * value and then notifies listeners, while read, watch, listen and release hand this watcher to
 * Reactive.
 */
package com.gartefen.main.util.reactive;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.gartefen.main.eventbus.listener.OnEventBackgroundThreadListener;

import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import xyz.truenight.utils.Debouncer;
import xyz.truenight.utils.Utils;
import xyz.truenight.utils.interfaces.Consumer;
import xyz.truenight.utils.log.Log;

/**
 * Basic class to read and observe data
 */
public class Watcher<T> implements OnEventBackgroundThreadListener<DataEvent<?>> {

    /**
     * MAIN_THREAD delivers on the main looper. BACKGROUND_THREAD delivers off the main thread,
     * inline if the caller is already off it. ASYNC_THREAD always goes through the shared
     * executor.
     */
    public static final int MAIN_THREAD = 0;
    public static final int BACKGROUND_THREAD = 1;
    public static final int ASYNC_THREAD = 2;

    private static final String TAG = Watcher.class.getSimpleName();

    private static final long EXECUTOR_KEEP_ALIVE_TIME = 10 * 1000L;// 10 seconds
    /**
     * Shared by every Watcher and by execute(). With zero core threads, an unbounded queue and at
     * most one thread, it runs one task at a time in submission order.
     */
    private static final ThreadPoolExecutor EXECUTOR = newExecutor();

    /**
     * Instantiate, save access route and interpret data, when come, on proper thread
     *
     * @param route access route
     */
    public Watcher(List<Route> route) {
        // Every constructor ends here, so a null or empty route fails at construction rather than
        // at the first event.
        if (route == null || route.isEmpty()) {
            throw new IllegalArgumentException("Route NOT resolved. May be MISSING route args?");
        }
        mRoute.set(route);
    }

    public Watcher(Route<T> route) {
        this(route.toList());
    }

    @SuppressWarnings("unchecked")
    public Watcher(Route route1, Route... rest) {
        this(Route.route(route1, rest));
    }

    public Watcher(List<Route> list, Route... routes) {
        this(Route.route(list, routes));
    }

    @NonNull
    private static ThreadPoolExecutor newExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1,
                EXECUTOR_KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * These lists start null and are built by Utils.add. Each dispatch method checks its list with
     * Utils.isEmpty before iterating.
     */
    private List<OnData<T>> mOnDataListenerList;
    private List<OnData<T>> mOnNotNullDataListenerList;
    private List<OnData<Object>> mOnSyncListenerList;

    /**
     * Created lazily by initHandler() the first time a main-thread delivery comes from another
     * thread.
     */
    private final AtomicReference<Handler> mHandler = new AtomicReference<>();
    private final AtomicReference<List<Route>> mRoute = new AtomicReference<>();
    private final AtomicReference<T> mData = new AtomicReference<>();

    /**
     * Volatile so a mode set through mode() is seen by schedule() on other threads.
     */
    private volatile int mThreadMode = MAIN_THREAD;

    /**
     * Null means no debouncing; debounce() sets it.
     */
    private Debouncer<DataEvent<?>> mDebouncer = null;

    @Override
    public void onEventBackgroundThread(DataEvent<?> event) {
        // A plain route match takes priority, so such an event never reaches sync listeners. The
        // sync check is skipped entirely when no sync listener is registered.
        if (suitable(event)) {
            if (mDebouncer == null) {
                schedule(event);
            } else {
                mDebouncer.update(event);
            }
        } else if (isSyncWatching()) {
            if (suitableForSync(event)) {
                onSync(event.getData());
            }
        }
    }

    public void schedule(DataEvent<?> event) {
        // For example, in BACKGROUND_THREAD mode an event arriving on the main thread is queued on
        // the executor, while one arriving on any other thread runs data() at once. A mode value
        // outside the three cases matches nothing, and the event is dropped.
        switch (mThreadMode) {
            case MAIN_THREAD:
                if (isMainThread()) {
                    data((T) event.getData());
                } else {
                    executeMainThread((T) event.getData());
                }
                break;
            case BACKGROUND_THREAD:
                if (isMainThread()) {
                    executeAsyncThread(event);
                } else {
                    data((T) event.getData());
                }
                break;
            case ASYNC_THREAD:
                executeAsyncThread(event);
                break;
        }
    }

    boolean isSyncWatching() {
        return !Utils.isEmpty(mOnSyncListenerList);
    }

    private boolean suitable(DataEvent<?> event) {
        // An event matches either by equal string form of the route or by Route.same on the raw
        // event route.
        return Utils.equal(event.getRoute(), Route.asString(route())) || Route.same(route(), event.getRoute());
    }

    private boolean suitableForSync(DataEvent<?> event) {
        // The sync route is this watcher's route with Path.SYNC appended; for example, route
        // PROFILE becomes PROFILE then SYNC.
        return Utils.equal(event.getRoute(), Route.asString(Route.route(route(), Path.SYNC))) ||
                Route.same(Route.route(route(), Path.SYNC), event.getRoute());
    }

    public void executeMainThread(final T data) {
        initHandler();
        // data() then runs on the main looper after any messages already queued there.
        mHandler.get().post(new Runnable() {

            @Override
            public void run() {
                data(data);
            }
        });
    }

    private void initHandler() {
        // Synchronized so that two threads posting at once create only one Handler.
        synchronized (this) {
            if (mHandler.get() == null) {
                mHandler.set(new Handler(Looper.getMainLooper()));
            }
        }
    }

    public void executeAsyncThread(final DataEvent<?> event) {
        EXECUTOR.execute(new Runnable() {

            @Override
            public void run() {
                data((T) event.getData());
            }
        });
    }

    private static boolean isMainThread() {
        // True only on the thread that owns the main looper; a thread without a looper gets null,
        // which compares false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    void data(T data) {
        // The value, even null, is stored before listeners run, so getData() inside a listener
        // already sees it.
        mData.set(data);

        try {
            // A null value skips onData but still reaches onDataChanged. An exception from any
            // listener is logged and stops the remaining listeners for this value.
            if (data != null) {
                onData(data);
            }
            onDataChanged(data);
        } catch (Exception e) {
            Log.e(TAG, e);
        }
    }

    public int getMode() {
        return mThreadMode;
    }

    public T getData() {
        return Utils.unwrap(mData);
    }

    public
    @NonNull
    Watcher<T> mode(@ThreadMode int threadMode) {
        // Affects events scheduled afterwards; deliveries already posted or queued keep their
        // thread.
        mThreadMode = threadMode;
        return this;
    }

    /**
     * Subclasses such as those in StaticWatchers override this; doOnNotNullData listeners run only
     * if the override calls super.
     */
    public void onData(@NonNull T data) {
        if (!Utils.isEmpty(mOnNotNullDataListenerList)) {
            for (OnData<T> onData : mOnNotNullDataListenerList) {
                onData.get(data);
            }
        }
    }

    public void onDataChanged(@Nullable T data) {
        if (!Utils.isEmpty(mOnDataListenerList)) {
            for (OnData<T> onData : mOnDataListenerList) {
                onData.get(data);
            }
        }
    }

    public void onSync(@Nullable Object data) {
        if (!Utils.isEmpty(mOnSyncListenerList)) {
            for (OnData<Object> onData : mOnSyncListenerList) {
                onData.get(data);
            }
        }
    }

    public
    @NonNull
    Watcher<T> doOnData(OnData<T> onData) {
        // Listeners are appended, so they run in registration order.
        mOnDataListenerList = Utils.add(mOnDataListenerList, onData);
        return this;
    }

    public
    @NonNull
    Watcher<T> doOnNotNullData(OnData<T> onData) {
        mOnNotNullDataListenerList = Utils.add(mOnNotNullDataListenerList, onData);
        return this;
    }

    public
    @NonNull
    Watcher<T> doOnSync(OnData<Object> onData) {
        mOnSyncListenerList = Utils.add(mOnSyncListenerList, onData);
        return this;
    }

    public
    @NonNull
    Watcher<T> changeRoute(Route route1, Route... rest) {
        return changeRoute(Route.route(route1, rest));
    }

    public
    @NonNull
    Watcher<T> changeRoute(List<Route> route) {
        // The new route is used the next time suitable() checks an event.
        mRoute.set(route);
        return this;
    }

    @Nullable
    public List<Route> route() {
        return Utils.unwrap(mRoute);
    }

    public
    @NonNull
    Watcher read() {
        return Reactive.readOne(this);
    }

    public
    @NonNull
    Watcher read(Object withPayload) {
        return Reactive.readOne(withPayload, this);
    }

    public
    @NonNull
    Watcher watch() {
        return Reactive.watchOne(this);
    }

    public
    @NonNull
    Watcher watch(Object withPayload) {
        return Reactive.watchOne(withPayload, this);
    }

    public
    @NonNull
    Watcher listen() {
        return Reactive.listenOne(this);
    }

    public
    @NonNull
    Watcher listen(Object payload) {
        return Reactive.listenOne(payload, this);
    }

    public void release() {
        Reactive.release(this);
    }

    /* synch with async operations */
    public static void execute(Runnable runnable) {
        // Runs the task on the same single-thread executor as async deliveries, so it is ordered
        // with them.
        EXECUTOR.execute(runnable);
    }

    public Watcher<T> debounce(long millis) {
        // Replaces any earlier debouncer. Its consumer calls schedule(), so debounced events still
        // follow the thread mode.
        mDebouncer = new Debouncer<DataEvent<?>>(millis, new Consumer<DataEvent<?>>() {

            @Override
            public void consume(DataEvent<?> data) {
                Watcher.this.schedule(data);
            }
        });
        return this;
    }

    public Watcher<T> clear() {
        // Clears only the stored value; no listener is called.
        mData.set(null);
        return this;
    }
}
