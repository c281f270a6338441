/*
 * Lifecycle callback that tracks one live instance per registered activity class.
 * registerActivityClass fills activityClasses, onActivityCreated records a matching activity in
 * liveActivities, and onActivityDestroyed drops it again. getGameActivity reads that static map
 * and returns null when no GameActivity is recorded. A class must be registered before its
 * activity is created, or that activity is never recorded.
 */
package com.belratix.base.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.belratix.app.activity.GameActivity;

import java.util.HashMap;
import java.util.LinkedHashSet;

/**
 * Knows the game's activity classes and keeps the live activity of each while it is created and
 * not destroyed.
 */
public class CallCenter implements Application.ActivityLifecycleCallbacks {
    public static final LinkedHashSet<Class<?>> activityClasses = new LinkedHashSet<Class<?>>();
    protected static final HashMap<Class<?>, Activity> liveActivities = new HashMap<Class<?>, Activity>();

    public static void registerActivityClass(Class<?> activityClass) {
        activityClasses.add(activityClass);
    }

    public static GameActivity getGameActivity() {
        return (GameActivity) liveActivities.get(GameActivity.class);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The match is on the exact class, so a subclass of a registered class is not recorded.
        if (activityClasses.contains(activity.getClass()))
            liveActivities.put(activity.getClass(), activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The entry is removed only when it is this very instance; if a newer instance of the same
        // class was created first, its entry survives the old one's destruction.
        if (liveActivities.get(activity.getClass()) == activity)
            liveActivities.remove(activity.getClass());
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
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
}
