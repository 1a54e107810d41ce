// Stand-in for the ad service's SDK (no ad server is here): a full-screen ad that opens once loaded.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final AdSlot slot = new AdSlot();

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        slot.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        slot.listener = listener;
    }

    public void loadAd(AdRequest request) {
        slot.load(request);
    }

    public boolean isLoaded() {
        return slot.loaded;
    }

    public void show() {
        if (!slot.loaded) {
            return;
        }
        slot.loaded = false;
        // Only onAdOpened fires; no ad appears and onAdClosed never follows, unlike the real SDK.
        slot.post(new Runnable() {
            @Override
            public void run() {
                if (slot.listener != null) {
                    slot.listener.onAdOpened();
                }
            }
        });
    }
}
