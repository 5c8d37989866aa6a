/*
 * Runs a background thread for the service's lifetime that, every 30 minutes, tracks how long the
 * app has been out of the foreground and calls ToboxAnalytics.dispatch. The date stored in
 * ToboxAnalytics holds when the app was first seen in the background. A stored date of 0 means the
 * app was in the foreground or has not yet been seen in the background. onDestroy interrupts the
 * thread to end the loop.
 */
package com.gartefen.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartefen.main.App;
import com.gartefen.main.util.helper.ToboxAnalytics;
import com.gartefen.main.util.helper.ViewHelper;

import xyz.truenight.utils.log.Log;

public class AnalyticsService extends Service {
    private static final String TAG = AnalyticsService.class.getSimpleName();
    /**
     * 30 min × 60 s × 1000 ms = 1,800,000 ms between passes.
     */
    private static final long UPDATE_PERIOD = 30 * 60 * 1000L;
    /**
     * Four hours, 14,400,000 ms, in the background before the visit is cleared.
     */
    private static final long VISIT_PERIOD = 4 * 60 * 60 * 1000L;

    private Thread mUpdateThread;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "created");
        mUpdateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Log.d(TAG, "update");
                    if (!ViewHelper.isApplicationForeground(App.getInstance())) {
                        if (ToboxAnalytics.getDate() == 0) {
                            ToboxAnalytics.setDate(App.currentTimeMillis());
                        } else if (ToboxAnalytics.getDate() <= App.currentTimeMillis() - VISIT_PERIOD) {
                            ToboxAnalytics.clearVisit();
                        }
                    } else {
                        ToboxAnalytics.setDate(0L);
                    }
                    ToboxAnalytics.dispatch();
                    try {
                        Thread.sleep(UPDATE_PERIOD);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "interrupted");
                        // An interrupt during sleep ends the loop; one arriving mid-pass sets the
                        // thread's flag, so the next sleep throws at once.
                        break;
                    }
                }
            }
        });
        mUpdateThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "destroyed");
        mUpdateThread.interrupt();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return START_STICKY;
    }
}
