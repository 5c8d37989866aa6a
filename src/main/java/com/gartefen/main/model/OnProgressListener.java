/*
 * Callback for progress ticks and state changes; onChangeState receives PROGRESS, FINISH or ERROR.
 */
package com.gartefen.main.model;

public interface OnProgressListener {
    public static final int PROGRESS = 0;
    public static final int FINISH = 1;
    public static final int ERROR = 2;

    void onProgress();

    void onChangeState(int state);
}
