/*
 * Declares the calls every ads plugin answers: setup from key-value developer info, showing and
 * hiding described ads, point calls and version queries.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * What the game calls on an ads plugin. Results come back through AdsWrapper.onAdsResult.
 */
public interface InterfaceAds {

    public void configDeveloperInfo(Hashtable<String, String> devInfo);

    /**
     * Keys in adsInfo such as AdType and AdMode pick the ad; pos places a banner.
     */
    public void showAds(Hashtable<String, String> adsInfo, int pos);

    public void hideAds(Hashtable<String, String> adsInfo);

    public void queryPoints();

    public void spendPoints(int points);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
