/*
 * Base for request callbacks that also holds the Future of the running request. Workers can check
 * it for cancellation, and send() gives inner callbacks the same Future as their parent.
 */
package com.gartefen.main.util.server;

import com.gartefen.main.model.request.Request;
import com.gartefen.main.model.response.ErrorResponse;

import java.util.concurrent.Future;

import xyz.truenight.utils.log.Log;
import xyz.truenight.utils.log.Tracer;

public abstract class Callback<Type> {

    private Future mFuture;

    public abstract void onSuccess(Type data);

    public abstract void onFailure(ErrorResponse error);

    public abstract void onNetworkError();

    public abstract void onCancel();

    protected Future getFuture() {
        return mFuture;
    }

    protected Future future(Future future) {
        return mFuture = future;
    }

    public boolean isRunning() {
        return isRunning(mFuture);
    }

    /**
     * A null future counts as running, because only a non-null cancelled future is treated as
     * cancelled.
     */
    public static boolean isRunning(Future future) {
        return !isCancelled(future);
    }

    public boolean isCancelled() {
        return isCancelled(mFuture);
    }

    public static boolean isCancelled(Future future) {
        return future != null && future.isCancelled();
    }

    /**
     * Check if thread not invalidated
     */
    public void checkFutureOrKill() {
        checkFutureOrKill(mFuture);
    }

    public static void checkFutureOrKill(Future future) {
        if (isCancelled(future)) {
            // Throwing ThreadDeath unwinds the calling worker once its future is cancelled.
            throw new ThreadDeath();
        }
    }

    public <T> Future send(Request<T> request, Callback<? extends T> inner) {
        // The inner callback gets this callback's future before sending. If Corretto.send returns
        // null, that parent future is returned instead.
        future(mFuture, inner);
        Future future = Corretto.send(request, inner);
        if (future == null)
            future = mFuture;
        return future;
    }

    public static Future future(Future future, Callback... inner) {
        for (Callback i : inner)
            if (i != null)
                i.future(future);
            else
                Tracer.config().logLevel(Log.LogLevel.E).depth(20).print();
        return future;
    }
}
