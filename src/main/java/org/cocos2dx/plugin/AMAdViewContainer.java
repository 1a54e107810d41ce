/*
 * Wraps an optional AdMob AdView with its layout and ad unit id, and forwards AdListener events to
 * AdsWrapper.onAdsResult as numeric codes tagged with that unit. PluginAdMob creates one per
 * banner unit and one per interstitial load. It sets the two flags before each load and reads
 * adView and layoutParams back when it presents the banner.
 */
package org.cocos2dx.plugin;

import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AMAdViewContainer extends AdListener {
    
    public AdView adView;
    
    public FrameLayout.LayoutParams layoutParams;
    
    public boolean callbackOnInterstitialLoaded;
    
    public boolean doReceivedCallback;
    
    private PluginAdMob sender;
    
    private String adUnit;
    
    static final int kAdsClicked = 100;
    
    public AMAdViewContainer(AdView adView, PluginAdMob sender, String adUnit) {
        this.adView = adView;
        this.sender = sender;
        this.adUnit = adUnit;
        this.doReceivedCallback = true;
    }
    
    @Override
    public void onAdLoaded() {
        // Both flags are one-shot: each is cleared after it fires. A banner that loads again
        // reports code 0 only after showAds sets doReceivedCallback again.
        if (doReceivedCallback) {
            AdsWrapper.onAdsResult(sender, 0, adUnit);
            doReceivedCallback = false;
        }
        
        // True only for an AUTO interstitial, so the ad is shown as soon as it has loaded.
        if (callbackOnInterstitialLoaded) {
            sender.onInterstitialLoaded();
            callbackOnInterstitialLoaded = false;
        }
    }
    
    public void onAdFailedToLoad(int errorCode) {
        Log.d("PluginAdMob", "onAdFailedToLoad " + errorCode);
        
        // Invalid-request and network errors report code 5; every other error code reports 6.
        if (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST || errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            AdsWrapper.onAdsResult(sender, 5, adUnit);
        } else {
            AdsWrapper.onAdsResult(sender, 6, adUnit);
        }
    }
    
    public void onAdOpened() {
        AdsWrapper.onAdsResult(sender, 1, adUnit);
    }
    
    public void onAdClosed() {
        AdsWrapper.onAdsResult(sender, 2, adUnit);
    }
    
    public void onAdLeftApplication() {
        AdsWrapper.onAdsResult(sender, kAdsClicked, adUnit);
    }
    
}
