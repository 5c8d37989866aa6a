/*
 * Stand-in for the xyz.truenight utils library, which no registry serves: an Application that
 * knows its single instance and the activity on top.
 */
package xyz.truenight.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the running instance and, through activity lifecycle callbacks, the stack of live
 * activities, the most recently resumed one on top.
 */
public class BaseApplication extends Application {

    private static BaseApplication sInstance;

    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    public BaseApplication() {
        sInstance = this;
    }

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Not on top yet: while it is being created the top is still the screen below it.
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (mActivities) {
                    remove(activity);
                }
            }
        });
    }

    /**
     * The live activity shown last, or null when there is none.
     */
    public Activity topActivity() {
        synchronized (mActivities) {
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                Activity activity = mActivities.get(i).get();
                if (activity != null) {
                    return activity;
                }
            }
            return null;
        }
    }

    private void moveToTop(Activity activity) {
        synchronized (mActivities) {
            remove(activity);
            mActivities.add(new WeakReference<>(activity));
        }
    }

    /**
     * Removes the activity and any collected entries.
     */
    private void remove(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = mActivities.iterator();
        while (iterator.hasNext()) {
            Activity item = iterator.next().get();
            if (item == null || item == activity) {
                iterator.remove();
            }
        }
    }
}
