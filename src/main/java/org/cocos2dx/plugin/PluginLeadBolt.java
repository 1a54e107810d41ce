/*
 * Implements InterfaceAds over the AppTracker SDK, where ads are modules loaded by placement name.
 * configDeveloperInfo starts the AppTracker session when an ApiKey is given and installs an
 * LBNewAdsListener, which reports module events to AdsWrapper. showAds either loads a placement or
 * only loads it into the cache, and hideAds destroys the current module; both run on the main
 * thread. Points and debug mode are not supported and only log a message.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.apptracker.android.track.AppTracker;

import java.util.Hashtable;

public class PluginLeadBolt implements InterfaceAds {

    private enum AdMode {
        AUTO, PRELOAD, PRESENT
    }

    static final String kSDKVersion = "5.1";
    static final String kPluginVersion = "1.0";

    public PluginLeadBolt(Context context) {
        // do nothing
    }

    /**
     * The PluginWrapper context if it is an Activity; otherwise it logs an error and returns null.
     */
    private Activity getActivity() {
        Context context = PluginWrapper.getContext();
        Activity activity = null;

        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Log.e("PluginLeadBolt", "Invalid context!");
        }

        return activity;
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        String apiKey = devInfo.get("ApiKey");
        if (apiKey != null) {
            // The application context, not the Activity, is handed to the SDK.
            AppTracker.startSession(getActivity().getApplicationContext(),
                    apiKey);
        }

        // The listener is installed even when no ApiKey is given.
        AppTracker.setModuleListener(new LBNewAdsListener(this));
    }

    @Override
    public void showAds(final Hashtable<String, String> adsInfo, int pos) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String placement = adsInfo.get("Placement");
                AdMode adMode = adModeFromString(adsInfo.get("AdMode"));

                // AUTO and PRESENT both call loadModule, so PRESENT does not depend on an earlier
                // PRELOAD. PRELOAD calls loadModuleToCache, after which the listener's
                // onModuleCached reports code 0.
                if (adMode == AdMode.AUTO || adMode == AdMode.PRESENT) {
                    AppTracker.loadModule(getActivity()
                            .getApplicationContext(), placement);
                } else if (adMode == AdMode.PRELOAD) {
                    AppTracker.loadModuleToCache(getActivity()
                            .getApplicationContext(), placement);
                }
            }
        });
    }

    @Override
    public void hideAds(Hashtable<String, String> adsInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // adsInfo is not read; destroyModule takes no placement.
                AppTracker.destroyModule();
            }
        });
    }

    @Override
    public void queryPoints() {
        Log.v("PluginLeadBolt", "LeadBolt does not support query points!");
    }

    @Override
    public void spendPoints(int points) {
        Log.v("PluginLeadBolt", "LeadBolt does not support spend points!");
    }

    @Override
    public void setDebugMode(boolean debug) {
        Log.v("PluginLeadBolt", "LeadBolt does not support debug mode!");
    }

    @Override
    public String getSDKVersion() {
        return kSDKVersion;
    }

    @Override
    public String getPluginVersion() {
        return kPluginVersion;
    }

    // utils
    private AdMode adModeFromString(String string) {
        // The match is exact and case-sensitive; null or an unknown value gives AUTO.
        if (string != null) {
            if (string.equals("auto")) {
                return AdMode.AUTO;
            } else if (string.equals("preload")) {
                return AdMode.PRELOAD;
            } else if (string.equals("present")) {
                return AdMode.PRESENT;
            }
        }

        return AdMode.AUTO;
    }
}
