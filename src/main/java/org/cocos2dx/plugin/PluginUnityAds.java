/*
 * Adapts the game's InterfaceAds calls to the Unity Ads SDK and reports outcomes through
 * AdsWrapper.onAdsResult. configDeveloperInfo must run first: it initialises the SDK with this
 * object as listener and re-points the SDK at the current activity on each resume. showAds and
 * hideAds run on the main thread and choose the "video" or "rewardedVideo" zone from the AdType
 * string. SDK callbacks then report codes 0, 1, 2, 6 or 101, each tagged with _lastAdType. _error
 * and _callReceivedCallback carry fetch state between these requests and the fetch callbacks.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

import java.util.Hashtable;

public class PluginUnityAds implements InterfaceAds, IUnityAdsListener {
    /**
     * Parsed from the "AdType" entry; it only chooses which SDK zone is set.
     */
    private enum AdType {
        VIDEO,
        REWARDED_VIDEO,
    }
    
    /**
     * Parsed from the "AdMode" entry. AUTO and PRESENT behave identically; PRELOAD only reports
     * readiness.
     */
    private enum AdMode {
        AUTO,
        PRELOAD,
        PRESENT,
    }
    
    static final String kPluginVersion = "1.0";
    /**
     * Reported when a video finishes without being skipped.
     */
    static final int kAdsCompleted = 101;
    
    /**
     * Set by a PRELOAD request that finds no ad ready. The next fetch callback reports 0 or 6 and
     * then clears it.
     */
    private boolean _callReceivedCallback = false;
    /**
     * The AdType string of the latest showAds call, echoed in every report, including reports from
     * hideAds and the SDK callbacks.
     */
    private String  _lastAdType = "";
    /**
     * Set by onFetchFailed and cleared by onFetchCompleted. While it is set, showAds and hideAds
     * report 6 and skip the SDK.
     */
    private boolean _error = false;

    public PluginUnityAds(Context context) {
    }

    private Activity getActivity() {
        Context context = PluginWrapper.getContext();
        if (!(context instanceof Activity)) {
            Log.e("PluginUnityAds", "Invalid context!");
            context = null;
        }
        return (Activity) context;
    }
    
    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        // On every resume, the SDK is handed the activity that is current at that moment.
        PluginWrapper.addListener(new PluginListener() {

            @Override
            public void onResume() {
                UnityAds.changeActivity(getActivity());
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onDestroy() {
            }

            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                return true;
            }
            
        });
        
        String appID = devInfo.get("AppID");
        String testingMode = devInfo.get("TestingMode");
        UnityAds.init(getActivity(), appID, this);

        // Boolean.valueOf is true only for "true", ignoring case. Any other value leaves test and
        // debug mode unchanged.
        if(testingMode != null && Boolean.valueOf(testingMode)) {
            setDebugMode(true);
        }
    }

    @Override
    public void showAds(final Hashtable<String, String> adsInfo, final int pos) {
       PluginWrapper.runOnMainThread(new Runnable() {
           @Override
           public void run() {
               // Stored before the error check, so even the error report carries this request's
               // type.
               _lastAdType = adsInfo.get("AdType");
               AdType adType = adTypeFromString(_lastAdType);
               AdMode adMode = adModeFromString(adsInfo.get("AdMode"));

               if(_error) {
                   AdsWrapper.onAdsResult(PluginUnityAds.this, 6, _lastAdType);
               } else {
                   switch (adMode) {
                   case AUTO:
                   case PRESENT:
                       // When no ad can be shown, nothing is reported for AUTO or PRESENT.
                       if (UnityAds.canShow()) {
                           if(adType == AdType.VIDEO) {
                               UnityAds.setZone("video");
                           } else if(adType == AdType.REWARDED_VIDEO) {
                               UnityAds.setZone("rewardedVideo");
                           }
                           
                           UnityAds.show();
                       } 
                   break;
   
                   case PRELOAD:
                       if(UnityAds.canShow()) {
                           // An ad is already available, so 0 is reported at once.
                           AdsWrapper.onAdsResult(PluginUnityAds.this, 0, _lastAdType);
                       } else {
                           // Report once the fetch finishes
                           _callReceivedCallback = true;
                       }
                   break;
                   }
               }
           }
       });
    }

    @Override
    public void hideAds(final Hashtable<String, String> adsInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Unlike showAds, this does not update _lastAdType, so its error report carries
                // the type from the last showAds call.
                AdType adType = adTypeFromString(adsInfo.get("AdType"));
                
                if(_error) {
                    AdsWrapper.onAdsResult(PluginUnityAds.this, 6, _lastAdType);
                } else {
                    if(adType == AdType.VIDEO) {
                        UnityAds.setZone("video");
                    } else if(adType == AdType.REWARDED_VIDEO) {
                        UnityAds.setZone("rewardedVideo");
                    }

                    UnityAds.hide();
                }
            }
        });
    }

    @Override
    public void queryPoints() {
        Log.v("PluginUnityAds", "RevMob does not support query points!");
    }

    @Override
    public void spendPoints(int points) {
        Log.v("PluginUnityAds", "RevMob does not support spend points!");
    }

    @Override
    public void setDebugMode(boolean mode) {
        // The same flag switches both the SDK's test mode and its debug mode.
        UnityAds.setTestMode(mode);
        UnityAds.setDebugMode(mode);
    }

    @Override
    public String getSDKVersion() {
        return UnityAds.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return kPluginVersion;
    }

    /**
     * A successful fetch clears any earlier error. It reports 0 only when a PRELOAD request is
     * waiting.
     */
    @Override
    public void onFetchCompleted() {
        this._error = false;
        
        if (_callReceivedCallback) {
            AdsWrapper.onAdsResult(this, 0, _lastAdType);
            _callReceivedCallback = false;
        }
    }

    @Override
    public void onFetchFailed() {
        // Marks the error state that showAds and hideAds check. It reports 6 only when a PRELOAD
        // request is waiting.
        this._error = true;

        if (_callReceivedCallback) {
            AdsWrapper.onAdsResult(this, 6, _lastAdType);
            _callReceivedCallback = false;
        }
    }

    @Override
    public void onHide() {
        AdsWrapper.onAdsResult(this, 2, _lastAdType);
    }

    @Override
    public void onShow() {
        AdsWrapper.onAdsResult(this, 1, _lastAdType);
    }

    @Override
    public void onVideoStarted() {
    }

    @Override
    public void onVideoCompleted(String rewardItemKey, boolean skipped) {
        // A skipped video produces no report.
        if (!skipped) {
            AdsWrapper.onAdsResult(this, kAdsCompleted, _lastAdType);
        }
    }
    
    /**
     * Null or unrecognised strings fall back to VIDEO; "rewarded_video" maps to REWARDED_VIDEO,
     * which uses the "rewardedVideo" zone.
     */
    private AdType adTypeFromString(String string) {
        if(string != null) {
            if(string.equals("video")) {
                return AdType.VIDEO;
            } else if(string.equals("rewarded_video")) {
                return AdType.REWARDED_VIDEO;
            }
        }
        
        return AdType.VIDEO;
    }
    
    /**
     * Null or unrecognised strings fall back to AUTO, which shows the ad when one is available.
     */
    private AdMode adModeFromString(String string) {
        if(string != null) {
            if(string.equals("auto")) {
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
