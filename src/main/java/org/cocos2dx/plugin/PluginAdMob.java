/*
 * Implements InterfaceAds over the Google Mobile Ads SDK for banners and interstitials. showAds
 * and hideAds read string keys from an info table and do their work on the main thread through
 * PluginWrapper. Each banner ad unit gets one AMAdViewContainer in _banners, holding its AdView,
 * layout and callback flags, while only one interstitial and its listener are kept at a time. AUTO
 * and PRELOAD load an ad, and PRESENT attaches an already built banner or shows a loaded
 * interstitial.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Hashtable;

public class PluginAdMob 
    extends AdListener
    implements InterfaceAds {

    static final String kSDKVersion = "1.0";
    static final String kPluginVersion = "1.0";
    
    /**
     * Set by setDebugMode. When true, every ad request built in showAds adds the emulator and this
     * device as test devices.
     */
    private boolean _testingMode;

    /**
     * Replaced on each AUTO or PRELOAD interstitial call, so an earlier interstitial that has not
     * been shown is dropped.
     */
    private InterstitialAd _interstitial = null;

    /**
     * Replaced together with _interstitial on each interstitial load.
     */
    private AMAdViewContainer _interstitialListener = null;
    
    /**
     * Keyed by ad unit id. An entry is added on the first AUTO or PRELOAD for a unit and removed
     * by hideAds.
     */
    private HashMap<String, AMAdViewContainer> _banners = new HashMap<String, AMAdViewContainer>();
    
    /**
     * Banners are sized with View.setScaleX/setScaleY and pivots, which View gains at API 11.
     * Below that, showAds reports code 6 for every banner request.
     */
    private boolean _bannerAvailable = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB);
    
    private String _deviceId;
    
    /**
     * Parsed from the "AdType" key; anything but "interstitial" becomes BANNER.
     */
    private enum AdType {
        BANNER, INTERSTITIAL
    }
    
    /**
     * Parsed from the "AdMode" key; a missing or unknown value becomes AUTO.
     */
    private enum AdMode {
        AUTO, PRELOAD, PRESENT
    }
    
    /**
     * The MD5 of ANDROID_ID, in uppercase hex, registers this device as a test device in debug
     * mode. When there is no Activity or no ANDROID_ID, _deviceId stays null.
     */
    public PluginAdMob(Context context) {
        // The context argument is not used; the Activity comes from PluginWrapper.
        try {
            String android_id = Settings.Secure.getString(this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            _deviceId = md5(android_id).toUpperCase();
        } catch (Error | RuntimeException e) {
            // not send device's id
        }
    }
    
    /**
     * Returns PluginWrapper's context when it is an Activity; otherwise it logs an error and
     * returns null.
     */
    private Activity getActivity() {
        Context context = PluginWrapper.getContext();
        Activity activity = null;
        
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            Log.e("PluginAdMob", "Invalid context!");
        }
        
        return activity;
    }
    
    /**
     * The ad unit arrives with each showAds call instead, so nothing is stored here.
     */
    @Override
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        // do nothing
    }

    /**
     * Keys read from adsInfo are AdType, AdMode and AdUnit, plus Width, Height and four Margin
     * keys for banners. The banner sizes go through Float.parseFloat, so a non-numeric value
     * throws NumberFormatException on the main thread. curPos, 0 to 6, picks the anchor in
     * getLayoutParamsForAdView.
     */
    @Override
    public void showAds(final Hashtable<String, String> adsInfo, final int curPos) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String strAdType = adsInfo.get("AdType");
                AdType adType = adTypeFromString(strAdType);
                
                String strAdMode = adsInfo.get("AdMode");
                AdMode adMode = adModeFromString(strAdMode);

                final String adUnit = adsInfo.get("AdUnit");
                
                switch (adType) {
                    case BANNER:
                    {
                        // Below API 11 no AdView is created; only code 6 is reported for the unit.
                        if (!_bannerAvailable) {
                            AdsWrapper.onAdsResult(PluginAdMob.this, 6, adUnit);
                            break;
                        }
                        
                        // Null before the first AUTO or PRELOAD for this unit, and again after
                        // hideAds removes it.
                        AMAdViewContainer container = _banners.get(adUnit);
                        
                        if (adMode == AdMode.AUTO || adMode == AdMode.PRELOAD) {
                            String strWidth = adsInfo.get("Width");
                            String strHeight = adsInfo.get("Height");

                            // The requested size defaults to 320 by 50 when Width or Height is
                            // missing. It is divided by the device's smart banner size to get a
                            // scale.
                            float bannerWidth = 320;
                            if (strWidth != null) {
                                bannerWidth = Float.parseFloat(strWidth);
                            }
                            
                            float bannerHeight = 50;
                            if (strHeight != null) {
                                bannerHeight = Float.parseFloat(strHeight);
                            }
                            
                            // SMART_BANNER's size in pixels on this device. The view is laid out
                            // at this size and then scaled to the requested one.
                            int adUnitW = AdSize.SMART_BANNER.getWidthInPixels(getActivity());
                            int adUnitH = AdSize.SMART_BANNER.getHeightInPixels(getActivity());
                            
                            String strMarginTop = adsInfo.get("MarginTop");
                            String strMarginRight = adsInfo.get("MarginRight");
                            String strMarginBottom = adsInfo.get("MarginBottom");
                            String strMarginLeft = adsInfo.get("MarginLeft");
                            
                            float marginTop = 0;
                            float marginRight = 0;
                            float marginBottom = 0;
                            float marginLeft = 0;
                            
                            if (strMarginTop != null) {
                                marginTop = Float.parseFloat(strMarginTop);
                            }
                            
                            if (strMarginRight != null) {
                                marginRight = Float.parseFloat(strMarginRight);
                            }
                            
                            if (strMarginBottom != null) {
                                marginBottom = Float.parseFloat(strMarginBottom);
                            }
                            
                            if (strMarginLeft != null) {
                                marginLeft = Float.parseFloat(strMarginLeft);
                            }
                            
                            
                            // create the banner on first use
                            if (container == null) {
                                                              
                                AdView banner = new AdView(PluginWrapper.getContext());
                                banner.setAdUnitId(adUnit);
                                banner.setAdSize(AdSize.SMART_BANNER);
                                
                                container = new AMAdViewContainer(banner, PluginAdMob.this, adUnit);
                                // Stored before loading, so hideAds and a later PRESENT find the
                                // same view. The container is also the view's listener.
                                _banners.put(adUnit, container);
                                banner.setAdListener(container);
                            }
                            
                            // Example: a request of 640 by 100 where the smart banner is 1080 by
                            // 168 pixels gives scaleX 640/1080 ≈ 0.593 and scaleY 100/168 ≈ 0.595.
                            float scaleX = bannerWidth / adUnitW;
                            float scaleY = bannerHeight / adUnitH;
                            
                            container.adView.setScaleX(scaleX);
                            container.adView.setScaleY(scaleY);

                            // Layout uses the ad unit's unscaled pixel size. The scale about the
                            // pivot chosen from curPos then pulls the banner toward its anchor.
                            container.layoutParams = getLayoutParamsForAdView(container.adView, adUnitW, adUnitH, 
                                                                              curPos,
                                                                              (int)marginTop, (int)marginRight, (int)marginBottom, (int)marginLeft);
                            // PRELOAD keeps the view detached and transparent until PRESENT
                            // attaches it; AUTO attaches it at once.
                            if (adMode == AdMode.PRELOAD) {
                                container.adView.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                addAdView(container.adView, container.layoutParams);    
                            }
                            
                            // Only PRELOAD reports code 0 when the ad loads. AUTO reports nothing
                            // on load because the banner is already on screen.
                            container.doReceivedCallback = adMode == AdMode.PRELOAD;
                            
                            AdRequest.Builder builder = new AdRequest.Builder();
                            
                            // _deviceId may be null here if the constructor could not read the
                            // device id.
                            if (_testingMode) {
                                builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                                builder.addTestDevice(_deviceId);
                            }
                            
                            // Each AUTO or PRELOAD call issues a fresh load, even on an existing
                            // container, and reuses its view.
                            container.adView.loadAd(builder.build());
                        } 
                        
                        // Reuses the layout saved by the earlier load. With no container for the
                        // unit, nothing is attached and no result is reported.
                        if (adMode == AdMode.PRESENT && container != null) {
                            container.adView.setBackgroundColor(Color.BLACK);
                            addAdView(container.adView, container.layoutParams);
                        }
                        
                        break;
                    }
                        
                    case INTERSTITIAL:
                    {
                        if (adMode == AdMode.AUTO || adMode == AdMode.PRELOAD) {
                            AdRequest.Builder builder = new AdRequest.Builder();
                            
                            if (_testingMode) {
                                builder.addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
                                builder.addTestDevice(_deviceId);
                            }
                            
                            // Built with a null view because only its listener role and flags are
                            // used for interstitials.
                            _interstitialListener = new AMAdViewContainer(null, PluginAdMob.this, adUnit);
                            
                            // AUTO shows the ad from onInterstitialLoaded once it loads. PRELOAD
                            // reports code 0 instead and waits for PRESENT.
                            _interstitialListener.callbackOnInterstitialLoaded = adMode == AdMode.AUTO;
                            _interstitialListener.doReceivedCallback = adMode == AdMode.PRELOAD;
                            
                            _interstitial = new InterstitialAd(PluginWrapper.getContext());
                            _interstitial.setAdUnitId(adUnit);
                            _interstitial.setAdListener(_interstitialListener);
                            
                            _interstitial.loadAd(builder.build());
                        }
                        
                        if (adMode == AdMode.PRESENT) {
                            
                            // Shows only an ad that has finished loading; otherwise the call does
                            // nothing and reports nothing.
                            if (_interstitial != null && _interstitial.isLoaded()) {
                                _interstitial.show();
                            }
                        }
                        
                        break;
                    }
                }
            }
        });
    }
    
    /**
     * Builds FrameLayout params at the unscaled size with the given margins and a gravity for pos.
     * It also moves the view's pivot to the matching edge or corner, so the scale shrinks or grows
     * the view toward that anchor. A pos outside 0 to 6 leaves gravity unset and the pivot as it
     * was. Example: pos 3 with width 1080 gives RIGHT|TOP and pivot (1080, 0), so the scaled
     * banner stays flush with the top-right corner.
     */
    private FrameLayout.LayoutParams getLayoutParamsForAdView(View adView, int width, int height, int pos, 
                                                              int topMargin, int rightMargin, int bottomMargin, int leftMargin) {
        
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        
        layoutParams.topMargin = topMargin;
        layoutParams.rightMargin = rightMargin;
        layoutParams.bottomMargin = bottomMargin;
        layoutParams.leftMargin = leftMargin;
        
        switch (pos) {
            case 0: // center
            layoutParams.gravity = Gravity.CENTER;
            // Integer division: an odd width such as 1081 puts the pivot at 540.
            adView.setPivotX(width / 2);
            adView.setPivotY(height / 2);
            
            break;
            
            case 1: // top
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;   
            adView.setPivotX(width / 2);
            adView.setPivotY(0);
            
            break;
            
            case 2: // top left
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP; 
            adView.setPivotX(0);
            adView.setPivotY(0);
            
            break;
            
            case 3: // top right   
            layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
            adView.setPivotX(width);
            adView.setPivotY(0);
            
            break;
            
            case 4: // bottom
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            adView.setPivotX(width / 2);
            adView.setPivotY(height);
            
            break;
            
            case 5: // bottom left
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            adView.setPivotX(0);
            adView.setPivotY(height);
            
            break;
            
            case 6: // bottom right
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            adView.setPivotX(width);
            adView.setPivotY(height);
            
            break;
        }
        
        return layoutParams;
    }

    /**
     * The first child of the activity's content view is cast to FrameLayout and receives the ad
     * view.
     */
    private void addAdView(View adView, FrameLayout.LayoutParams layoutParams) {
        FrameLayout cocosFrameLayout = (FrameLayout)((ViewGroup)getActivity().findViewById(android.R.id.content)).getChildAt(0);
        // A View can have only one parent and addView throws if it already has one, so the view is
        // detached first. This lets PRESENT be called repeatedly.
        if (adView.getParent() != null) {
            ((ViewGroup)(adView.getParent())).removeView(adView);
        }
        cocosFrameLayout.addView(adView, layoutParams);
    }
    
    
    /**
     * A banner is detached, unhooked and destroyed, and its unit is dropped from _banners, so the
     * next AUTO or PRELOAD builds a new AdView. Interstitials cannot be hidden and only log.
     */
    @Override
    public void hideAds(final Hashtable<String, String> adsInfo) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                AdType adType = adTypeFromString(adsInfo.get("AdType"));

                switch (adType) {
                    case BANNER:
                    {
                        String adUnit = adsInfo.get("AdUnit");
                        AMAdViewContainer container = _banners.get(adUnit);
                        if (container != null) {
                            if (container.adView.getParent() != null) {
                                ((ViewGroup)(container.adView.getParent())).removeView(container.adView);
                            }
                            
                            // Clearing the listener first means the container receives no further
                            // ad events for the destroyed view.
                            container.adView.setAdListener(null);
                            container.adView.destroy();
                            _banners.remove(adUnit);
                        }
                        
                        break;
                    }
                        
                    case INTERSTITIAL:
                    {
                        Log.v("PluginAdMob", "AdMob does not support hiding interstitial ad!");
                        
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void queryPoints() {
        Log.v("PluginAdMob", "AdMob does not support query points!");
    }

    @Override
    public void spendPoints(int points) {
        Log.v("PluginAdMob", "AdMob does not support spend points!");
    }

    /**
     * Applies to requests built after this call; loads already started keep their settings.
     */
    @Override
    public void setDebugMode(boolean debugMode) {
        _testingMode = debugMode;
    }

    @Override
    public String getSDKVersion() {
        return kSDKVersion;
    }

    @Override
    public String getPluginVersion() {
        return kPluginVersion;
    }
    
    /**
     * Called by an AUTO interstitial's listener once it loads. It shows whatever _interstitial
     * holds at that moment, if that ad has loaded.
     */
    protected void onInterstitialLoaded() {
        if (_interstitial != null && _interstitial.isLoaded()) {
            _interstitial.show();
        }
    }
    
    // utils
    private AdType adTypeFromString(String string) {
        // The match is exact and case-sensitive, so "Interstitial" or null falls back to BANNER.
        if (string != null) {
            if (string.equals("banner")) {
                return AdType.BANNER;
            } else if (string.equals("interstitial")) {
                return AdType.INTERSTITIAL;
            } 
        }
        
        return AdType.BANNER;
    }
    
    private AdMode adModeFromString(String string) {
        // The match is exact and case-sensitive; null or an unknown value gives AUTO, which loads
        // and displays at once.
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
    
    /**
     * Returns the MD5 of the bytes of s in the platform default charset as 32 lowercase hex
     * characters. It returns an empty string if MD5 is unavailable, and a null s throws
     * NullPointerException.
     */
    public static final String md5(final String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            
            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns a signed byte into 0 to 255, so -1 becomes "ff" rather
                // than "ffffffff". The padding loop turns 0x0A into "0a".
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
            
        } catch (NoSuchAlgorithmException e) {
            // do nothing
        }
        return "";
    }
}
