// Stand-in for the video ad SDK, which is not served (no ad server is here). init fetches for a
// game id, which takes FETCH_MILLIS; a fetched ad shows in the zone set, plays to its end and can
// be hidden. Events arrive on the main thread after the call returns; settings and zones are logged.
package com.unity3d.ads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UnityAds {

    private static final String TAG = "UnityAds";
    private static final long FETCH_MILLIS = 500;

    private static IUnityAdsListener listener;
    private static boolean fetched;
    private static boolean showing;
    private static String zone = "defaultZone";

    public static void init(Activity activity, String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        fetched = false;
        showing = false;
        final boolean ok = gameId != null && !gameId.isEmpty();
        Log.i(TAG, "init " + gameId + " in " + activity);
        post(new Runnable() {
            @Override
            public void run() {
                fetched = ok;
                if (ok) {
                    listener.onFetchCompleted();
                } else {
                    listener.onFetchFailed();
                }
            }
        }, FETCH_MILLIS);
    }

    public static void changeActivity(Activity activity) {
        Log.i(TAG, "activity " + activity);
    }

    public static boolean canShow() {
        return fetched && !showing;
    }

    public static void setZone(String zoneId) {
        zone = zoneId;
    }

    public static void show() {
        if (!canShow()) {
            return;
        }
        showing = true;
        Log.i(TAG, "show zone " + zone);
        final String rewardItemKey = zone;
        // No video plays here: show, start and completion events fire in one go, and the zone name
        // is passed as the reward item key.
        post(new Runnable() {
            @Override
            public void run() {
                listener.onShow();
                listener.onVideoStarted();
                listener.onVideoCompleted(rewardItemKey, false);
            }
        }, 0);
    }

    public static void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onHide();
            }
        }, 0);
    }

    public static void setTestMode(boolean testMode) {
        Log.i(TAG, "test mode " + testMode);
    }

    public static void setDebugMode(boolean debugMode) {
        Log.i(TAG, "debug mode " + debugMode);
    }

    /**
     * A fixed string here; the real SDK returns its own version.
     */
    public static String getSDKVersion() {
        return "1.5";
    }

    private static void post(Runnable r, long delayMillis) {
        new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
    }
}
