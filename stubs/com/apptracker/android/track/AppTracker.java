// Stand-in for the ad tracker SDK, which is not served (no ad server is here). A session starts
// with an API key for an application; modules load or cache for a placement only within that
// application's session, and the shown module closes when destroyed. Events arrive on the main
// thread after the call returns.
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apptracker.android.listener.AppModuleListener;

public class AppTracker {

    private static Context sessionContext;
    private static AppModuleListener listener;
    private static String shownLocation;

    public static void startSession(Context context, String apiKey) {
        sessionContext = apiKey != null && !apiKey.isEmpty() ? context.getApplicationContext() : null;
    }

    public static void setModuleListener(AppModuleListener moduleListener) {
        listener = moduleListener;
    }

    public static void loadModule(Context context, String location) {
        load(context, location, false);
    }

    public static void loadModuleToCache(Context context, String location) {
        load(context, location, true);
    }

    public static void destroyModule() {
        final String location = shownLocation;
        shownLocation = null;
        if (location != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onModuleClosed(location);
                }
            });
        }
    }

    private static void load(Context context, final String location, final boolean toCache) {
        final boolean inSession = sessionContext != null && sessionContext == context.getApplicationContext();
        if (inSession && !toCache) {
            shownLocation = location;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (!inSession) {
                    listener.onModuleFailed(location, "no session", toCache);
                } else if (toCache) {
                    listener.onModuleCached(location);
                } else {
                    listener.onModuleLoaded(location);
                }
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
