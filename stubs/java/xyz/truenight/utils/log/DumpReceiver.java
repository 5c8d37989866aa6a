/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: a debug broadcast that
 * writes the profiler totals to the log.
 */
package xyz.truenight.utils.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Listens for the broadcast "(package name).DUMP" and logs the totals of every Profiler timer,
 * e.g. adb shell am broadcast -a com.example.DUMP.
 */
public class DumpReceiver extends BroadcastReceiver {

    private static final String TAG = "DumpReceiver";

    private final Context mContext;

    private DumpReceiver(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DumpReceiver get(Context context) {
        return new DumpReceiver(context);
    }

    public DumpReceiver register() {
        mContext.registerReceiver(this, new IntentFilter(mContext.getPackageName() + ".DUMP"));
        return this;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "profiler totals:\n" + Profiler.dump());
    }
}
