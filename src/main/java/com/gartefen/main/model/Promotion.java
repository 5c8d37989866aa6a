/*
 * Gson model of a timed promotion with a price; its phase is judged against App.currentTimeMillis.
 */
package com.gartefen.main.model;

import com.google.gson.annotations.SerializedName;
import com.gartefen.main.App;
import com.gartefen.main.model.response.IdResponse;

public class Promotion {
    @SerializedName("started")
    private long mStarted;
    @SerializedName("cost")
    private MoneyAmount mPrice;
    @SerializedName("finished")
    private long mFinished;
    @SerializedName("promotionId")
    private IdResponse mId;

    public long getStarted() {
        return mStarted;
    }

    public MoneyAmount getPrice() {
        return mPrice;
    }

    public long getFinished() {
        return mFinished;
    }

    public String getId() {
        return mId != null ? mId.getId() : null;
    }

    public boolean isSoon() {
        return getStarted() > App.currentTimeMillis();
    }

    /**
     * Both ends are inclusive: with started 100 and finished 200, a time of 200 counts as going
     * and not as ended. Each check reads the clock separately, so calls made in sequence can
     * disagree near a boundary.
     */
    public boolean isGoing() {
        long current = App.currentTimeMillis();
        return getStarted() <= current && getFinished() >= current;
    }

    public boolean isEnded() {
        long current = App.currentTimeMillis();
        return getFinished() < current;
    }
}
