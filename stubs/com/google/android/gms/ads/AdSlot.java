// Stand-in for the ad service's SDK (no ad server is here): the ad unit, listener and loading
// that AdView and InterstitialAd share.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

class AdSlot {

    String adUnitId;
    AdListener listener;
    boolean loaded;

    /**
     * Logs the load and reports it after the caller returns, on the main thread: a request
     * without an ad unit is invalid.
     */
    void load(AdRequest request) {
        Log.i("Ads", "load " + adUnitId + " test devices " + request.testDevices);
        // Any non-empty ad unit succeeds; the real SDK fetches online and may fail with network or
        // no-fill errors.
        final boolean valid = adUnitId != null && !adUnitId.isEmpty();
        post(new Runnable() {
            @Override
            public void run() {
                loaded = valid;
                if (listener == null) {
                    return;
                }
                if (valid) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            }
        });
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
