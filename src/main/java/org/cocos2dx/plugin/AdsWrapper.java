/*
 * Reports plugin results to the game through the Android log.
 */
package org.cocos2dx.plugin;

import android.util.Log;

/**
 * Hands ads results on to the game. The game's native side is not here, so each result is
 * logged as one line: the plugin's class name, the code and the message.
 */
public class AdsWrapper {

    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        // The simple name drops the package, giving lines such as "PluginAdMob 0 unit-1" that the
        // tests read back by tag.
        Log.i("AdsWrapper", adapter.getClass().getSimpleName() + " " + code + " " + msg);
    }
}
