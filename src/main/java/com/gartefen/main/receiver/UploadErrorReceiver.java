/*
 * Keeps a static map from ids to actions and acts on broadcasts that name an id. Action restart
 * runs the stored Runnable and leaves it in the map. Any other action removes the entry without
 * running it. add stores under the absolute value of the id, while onReceive looks up the intent's
 * id extra unchanged, or -1 when that extra is absent.
 */
package com.gartefen.main.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import xyz.truenight.utils.log.Log;

public class UploadErrorReceiver extends BroadcastReceiver {
    private static final String TAG = UploadErrorReceiver.class.getSimpleName();

    private static final Map<Integer, Runnable> msActionMap = new ConcurrentHashMap<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "intent received");
        String action = intent.getStringExtra("action");
        Integer id = intent.getIntExtra("id", -1);
        if ("restart".equals(action)) {
            Runnable runnable = msActionMap.get(id);
            if (runnable != null) {
                runnable.run();
            }
        } else {
            msActionMap.remove(id);
        }
    }

    public static void add(int id, Runnable runnable) {
        msActionMap.put(Math.abs(id), runnable);
    }
}
