/*
 * Sends analytics hits through a Google Analytics Tracker that startSession creates from the given
 * tracking id. logEvent turns an event id and optional string parameters into a screen view,
 * timing or event hit, and logError sends a non-fatal exception hit. Calls with no counterpart in
 * this SDK only log a note when debug mode is on.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Hashtable;
import java.util.Map;

/**
 * Analytics plugin over Google Analytics. ga starts null, so startSession must run before any
 * dispatch call. A log call outside a session is dropped.
 */
public class PluginGAnalytics  implements InterfaceAnalytics {
    
    final String kSDKVersion = "3.02";
    
    final String kPluginVersion = "1.0";
    
    final String kTrackerName = "mainTracker";
    
    final String kDefaultEventCategory = "default_category";
    
    final String kEventCategoryKey = "category";
    
    final String kEventLabelKey = "label";
    
    final String kEventValueKey = "value";
    
    final String kEventIsScreenKey = "is_screen";
    
    final String kEventIsTimingKey = "is_timing";
    
    /**
     * An event id with this prefix and no parameter map is sent as a screen view named by the rest
     * of the id.
     */
    final String kEventScreenPrefix = "[screen]";
    
    private GoogleAnalytics ga = null;
    private Tracker tracker = null;
    private boolean debugMode = false;
    
    public PluginGAnalytics(Context ctx) {
    }
    
    @Override
    public void startSession(String appKey) {

        // getInstance returns one shared GoogleAnalytics per process; each call here makes a new
        // tracker and replaces the previous one.
        ga = GoogleAnalytics.getInstance(PluginWrapper.getContext());
        tracker = ga.newTracker(appKey);
    }

    @Override
    public void stopSession() {
        // ga is kept, so setDispatchInterval and dispatch still reach the SDK after stopping.
        tracker = null;
    }

    public void setDispatchInterval(int interval) {
        ga.setLocalDispatchPeriod(interval);
    }

    public void dispatch() {
        ga.dispatchLocalHits();
    }

    @Override
    public void setSessionContinueMillis(int millis)
    {
        if (debugMode) {
            Log.v("PluginGAnalytics", "setSessionContinueMillis is not available");    
        }
    }

    @Override
    public void setCaptureUncaughtException(boolean isEnabled)
    {
        if (debugMode) {
            Log.v("PluginGAnalytics", "setCaptureUncaughtException is not available");
        }
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        this.debugMode = isDebugMode;
    }

    @Override
    public void logError(String errorId, String message) {
        if (tracker == null) {
            return;
        }

        // Example: errorId "42" and message "boom" give "Error #42 :boom".
        String errorDescription = String.format("Error #%s :%s", errorId, message);

        Map<String, String> map = new HitBuilders.ExceptionBuilder()
                .setDescription(errorDescription).setFatal(false).build();

        tracker.send(map);
    }

    @Override
    public void logEvent(String eventId) {
        logEvent(eventId, null);
    }
    
    /**
     * With is_screen "true" it sends a screen view named eventId. Otherwise, with is_timing "true"
     * it sends a timing hit with eventId as the variable. Failing both, it sends an event hit with
     * eventId as the action.
     */
    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        if (tracker == null) {
            return;
        }
        
        // Defaults are filled in only when no map is given, so a supplied map without a category
        // passes null as the category. Example: "[screen]Menu" becomes a screen view named "Menu",
        // and "Jump" becomes an event in default_category.
        if (paramMap == null) {
            paramMap = new Hashtable<String, String>();
            if (eventId.startsWith(kEventScreenPrefix)) {
                paramMap.put(kEventIsScreenKey, "true");
                eventId = eventId.substring(kEventScreenPrefix.length());
            } else {
                paramMap.put(kEventCategoryKey, kDefaultEventCategory);
            }
        }
        
        String isScreen = paramMap.get(kEventIsScreenKey);
        String isTiming = paramMap.get(kEventIsTimingKey);
        
        Map<String, String> map = null;
        
        // Boolean.parseBoolean accepts "true" in any letter case and treats every other string as
        // false.
        if (isScreen != null && Boolean.parseBoolean(isScreen)) {
            // The screen name is set on the tracker itself, so it stays for later hits sent
            // through it.
            tracker.setScreenName(eventId);
            map = new HitBuilders.ScreenViewBuilder().build();
        } else if (isTiming != null && Boolean.parseBoolean(isTiming)) {
            String category = paramMap.get(kEventCategoryKey);
            String label = paramMap.get(kEventLabelKey);
            String strValue = paramMap.get(kEventValueKey);
            
            // A missing value sends 0. The value goes through Long.parseLong, so non-numeric text
            // such as "1.5" throws NumberFormatException.
            long lInterval = 0;
            if (strValue != null) {
                lInterval = Long.parseLong(strValue);
            }
            
            map = new HitBuilders.TimingBuilder()
                .setCategory(category)
                .setVariable(eventId)
                .setValue(lInterval)
                .setLabel(label)
                .build();
        } else {
            String category = paramMap.get(kEventCategoryKey);
            String label = paramMap.get(kEventLabelKey);
            String value = paramMap.get(kEventValueKey);
            
            long lValue = 0;
            if (value != null) {
                lValue = Long.parseLong(value);
            }

            map = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(eventId)
                .setLabel(label)
                .setValue(lValue)
                .build();
        }
        
        tracker.send(map);
    }

    @Override
    public void logTimedEventBegin(String eventId)
    {
        if (debugMode) {
            Log.v("PluginGAnalytics", "logTimedEventBegin is not available");
        }
    }

    @Override
    public void logTimedEventEnd(String eventId)
    {
        if (debugMode) {
            Log.v("PluginGAnalytics", "logTimedEventEnd is not available");
        }
    }

    @Override
    public String getSDKVersion()
    {
        return kSDKVersion;
    }

    @Override
    public String getPluginVersion()
    {
        return kPluginVersion;
    }
    
}
