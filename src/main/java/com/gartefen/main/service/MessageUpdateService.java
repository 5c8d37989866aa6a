package com.gartefen.main.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.gartefen.main.App;
import com.gartefen.main.storage.Credentials;
import com.gartefen.main.util.helper.RequestHelper;
import com.gartefen.main.util.helper.ViewHelper;

import xyz.truenight.utils.log.Log;

/**
 * Sticky service that polls for new messages while a user is logged in; there is no push
 * receiver, so this is what feeds MessageLoader and, through unhandled message events,
 * NotificationHelper. It polls every FOREGROUND_PERIOD while the app is in front and every
 * BACKGROUND_PERIOD otherwise, and stops itself after logout. Started by RequestHelper.onStart.
 */
public class MessageUpdateService extends Service {
    private static final String TAG = MessageUpdateService.class.getSimpleName();
    private static final long FOREGROUND_PERIOD = 15 * 1000L;
    private static final long BACKGROUND_PERIOD = 60 * 1000L;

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
                    try {
                        // RequestHelper.onStart has just loaded the messages, so the first pass
                        // waits a period.
                        Thread.sleep(ViewHelper.isApplicationForeground(App.getInstance())
                                ? FOREGROUND_PERIOD : BACKGROUND_PERIOD);
                    } catch (InterruptedException e) {
                        Log.d(TAG, "interrupted");
                        break;
                    }
                    if (!Credentials.isLoggedIn()) {
                        Log.d(TAG, "logged out");
                        stopSelf();
                        break;
                    }
                    Log.d(TAG, "update");
                    RequestHelper.loadMessages();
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
        // START_STICKY lets the system recreate the service after it is killed; onCreate then
        // starts a new polling thread.
        return START_STICKY;
    }
}
