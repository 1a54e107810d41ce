/*
 * Declares the session, event, error and timed-event calls an analytics plugin answers, with
 * version queries for its SDK and for the plugin itself.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * What the game calls on an analytics plugin.
 */
public interface InterfaceAnalytics {

    public void startSession(String appKey);

    public void stopSession();

    public void setSessionContinueMillis(int millis);

    public void setCaptureUncaughtException(boolean isEnabled);

    public void setDebugMode(boolean isDebugMode);

    public void logError(String errorId, String message);

    public void logEvent(String eventId);

    /**
     * The map carries extra fields as strings; PluginGAnalyticsTest passes category, label, value,
     * is_timing and is_screen in it.
     */
    public void logEvent(String eventId, Hashtable<String, String> paramMap);

    public void logTimedEventBegin(String eventId);

    public void logTimedEventEnd(String eventId);

    public String getSDKVersion();

    public String getPluginVersion();
}
