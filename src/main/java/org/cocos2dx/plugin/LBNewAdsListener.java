/*
 * Receives AppTracker module events and reports each to AdsWrapper.onAdsResult for the
 * PluginLeadBolt sender. The base section id is left null, and each result is tagged with the
 * event's location instead.
 */
package org.cocos2dx.plugin;

import com.apptracker.android.listener.AppModuleListener;

public class LBNewAdsListener extends LBAdsListener implements AppModuleListener {
    
    
    protected static final int kAdsCompleted = 101;
    
    public LBNewAdsListener(PluginLeadBolt sender) {
        super(sender, null);
    }
    
    /**
     * Media completion is tagged "video". A view cut short reports code 2, the same code a closed
     * module reports.
     */
    public void onMediaFinished(boolean view_completed) {
        if (view_completed) {
            AdsWrapper.onAdsResult(_sender, kAdsCompleted, "video");
        } else {
            AdsWrapper.onAdsResult(_sender, 2, "video");
        }
    }
    
    public void onModuleCached(String location) {
        AdsWrapper.onAdsResult(_sender, 0, location);
    }
    
    public void onModuleClicked(String location) {
        AdsWrapper.onAdsResult(_sender, kAdsClicked, location);
    }
    
    public void onModuleClosed(String location) {
        AdsWrapper.onAdsResult(_sender, 2, location);
    }
    
    /**
     * fromCache picks code 5; any other failure reports 6.
     */
    public void onModuleFailed(String location, String error_message, boolean fromCache) {
        if (fromCache) {
            AdsWrapper.onAdsResult(_sender, 5, location);
        } else {
            AdsWrapper.onAdsResult(_sender, 6, location);
        }
    }
    
    public void onModuleLoaded(String location) {
        AdsWrapper.onAdsResult(_sender, 1, location);
    }
}
