/*
 * Delivers request results on a Handler's thread, which is the main looper unless another Handler
 * is given. onSuccess, onFailure and onNetworkError each post a Runnable that calls the matching
 * MainThread method and logs any exception it throws. onCancel does nothing, so cancelled requests
 * reach no subclass code.
 */
package com.gartefen.main.util.server;

import android.os.Handler;
import android.os.Looper;

import com.gartefen.main.model.response.ErrorResponse;

import xyz.truenight.utils.log.Log;

/**
 * Callback which is invoked in main thread
 *
 * @param <Type> return object type
 */
public abstract class UiCallback<Type> extends Callback<Type> {

  /**
   * Reuses Corretto's tag so callback errors appear under the same log tag as request logs.
   */
  private static final String TAG = Corretto.class.getSimpleName();

  private final Handler mHandler;

  public UiCallback() {
    mHandler = new Handler(Looper.getMainLooper());
  }

  public UiCallback(Handler handler) {
    mHandler = handler;
  }

  public abstract void onFailureMainThread(ErrorResponse errorResponse);

  public abstract void onSuccessMainThread(Type result);

  /**
   * By default this routes through onFailure, which posts again, so onFailureMainThread receives
   * NO_NETWORK one message later.
   */
  public void onNetworkErrorMainThread() {
    onFailure(ErrorResponse.NO_NETWORK);
  }

  @Override
  public void onSuccess(final Type result) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          onSuccessMainThread(result);
        } catch (Exception e) {
          Log.e(TAG, "onSuccessMainThread", e);
        }
      }
    });
  }

  @Override
  public void onFailure(final ErrorResponse errorResponse) {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          onFailureMainThread(errorResponse);
        } catch (Exception e) {
          Log.e(TAG, "onFailureMainThread", e);
        }
      }
    });
  }

  @Override
  public void onNetworkError() {
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        try {
          onNetworkErrorMainThread();
        } catch (Exception e) {
          Log.e(TAG, "onNetworkErrorMainThread", e);
        }
      }
    });
  }

  @Override
  public void onCancel() {
  }
}
