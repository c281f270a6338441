/*
 * Application subclass set up in onCreate. It stores itself as the static instance, builds the api
 * client, creates a four-stream SoundPool and loads the named raw sounds into soundIds. It then
 * calls the registerActivities hook, and only after that installs CallCenter. Subclasses add
 * activity classes by overriding registerActivities, which runs before the callbacks see any
 * activity.
 */
package com.belratix.dolphin;

import android.app.Application;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import com.belratix.base.activity.CallCenter;

import java.util.HashMap;

/**
 * The engine's application: keeps itself, creates the api client, loads the sounds and registers
 * the activities.
 */
public class AppBase extends Application {
    protected static AppBase instance;

    public StormApi stormApi;
    public SoundPool soundPool;
    public final HashMap<String, Integer> soundIds = new HashMap<String, Integer>();

    public static AppBase instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        stormApi = new StormApi();
        soundPool = new SoundPool.Builder().setMaxStreams(4).build();
        loadSound();
        registerActivities();
        registerActivityLifecycleCallbacks(new CallCenter());
    }

    protected void loadSound() {
        loadSound("action_menu_slide_in");
        loadSound("main_menu_flip");
        loadSound("main_menu_slide_in");
        loadSound("main_menu_slide_out");
    }

    protected void loadSound(String name) {
        // The raw resource is looked up by name at run time; getIdentifier returns 0 when no
        // resource has that name.
        int resourceId = getResources().getIdentifier(name, "raw", getPackageName());
        soundIds.put(name, soundPool.load(this, resourceId, 1));
    }

    protected void registerActivities() {
    }

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
