/*
 * A static registry the plugins share: the host Context, a main-thread Handler and resume
 * listeners. init must run before runOnMainThread, which needs the handler that init creates.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * The plugins' link to the host. The host hands in its Activity with init and forwards its
 * resume with onResume, which reaches every listener.
 */
public class PluginWrapper {

    private static Context sContext = null;
    private static Handler sMainThreadHandler = null;
    /**
     * Listeners stay in the order added and duplicates are allowed, so a listener added twice
     * hears onResume twice.
     */
    private static ArrayList<PluginListener> sListeners = new ArrayList<PluginListener>();

    public static void init(Context context) {
        sContext = context;
        sMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return sContext;
    }

    public static void runOnMainThread(Runnable r) {
        // Returns at once; r runs later on the main looper.
        sMainThreadHandler.post(r);
    }

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    public static void onResume() {
        for (PluginListener listener : sListeners) {
            listener.onResume();
        }
    }
}
