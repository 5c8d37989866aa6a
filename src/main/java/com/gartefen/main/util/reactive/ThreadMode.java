/*
 * Limits int thread-mode arguments to Watcher's three mode constants, checked at compile time
 * only.
 */
package com.gartefen.main.util.reactive;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef({Watcher.MAIN_THREAD, Watcher.BACKGROUND_THREAD, Watcher.ASYNC_THREAD})
@Retention(RetentionPolicy.SOURCE)
public @interface ThreadMode {
}
