// Stand-in for the ad service's SDK (no ad server is here): a banner view that loads from AdSlot.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private final AdSlot slot = new AdSlot();

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        slot.adUnitId = adUnitId;
    }

    /**
     * Ignored here; the real view needs its size set before loadAd.
     */
    public void setAdSize(AdSize adSize) {
    }

    public void setAdListener(AdListener listener) {
        slot.listener = listener;
    }

    public void loadAd(AdRequest request) {
        slot.load(request);
    }

    public void destroy() {
        slot.listener = null;
    }
}
