/*
 * Checks PluginAdMob's banners and interstitials against the shared host frame. Results are read
 * from the AdsWrapper log and load requests from the Ads tag. Banners are requested at 320 by 50
 * and are expected to be a smart banner scaled down to that size and placed by pos. Each test gets
 * a fresh Activity and a cleared log, so result lists start empty.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginAdMobTest extends PluginTestBase {

    PluginAdMob admob;
    int adW;
    int adH;

    @Before
    public void setUp() {
        admob = new PluginAdMob(activity);
        // This is the smart banner's pixel size on the test device; the scale and pivot checks are
        // relative to it.
        adW = AdSize.SMART_BANNER.getWidthInPixels(activity);
        adH = AdSize.SMART_BANNER.getHeightInPixels(activity);
    }

    void banner(String mode, int pos) {
        // Every banner here uses unit-1, so a later request in any mode reaches the same view.
        admob.showAds(info("AdType", "banner", "AdMode", mode, "AdUnit", "unit-1", "Width", "320", "Height", "50"), pos);
    }

    @Test
    public void autoBannerIsAttachedScaledAndLoaded() {
        banner("auto", 4);
        // An auto banner reports no result; only preload reports the load, as code 0.
        assertEquals(Collections.emptyList(), results());
        View view = frame.getChildAt(0);
        // The scale is the requested size over the real size: for a 480 px wide smart banner, 320
        // / 480 gives about 0.667.
        assertEquals(320f / adW, view.getScaleX(), 1e-6);
        assertEquals(50f / adH, view.getScaleY(), 1e-6);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, params.gravity);
        // The layout width stays the full smart banner width; only the scale shrinks it on screen.
        assertEquals(adW, params.width);
        // The list of test devices is empty because debug mode is off.
        assertEquals(Arrays.asList("load unit-1 test devices []"), logs("Ads"));

        banner("auto", 4);
        // The looper runs before checking, so any work the repeat show posted is done and still no
        // second view was added.
        idle();
        assertSame(view, frame.getChildAt(0));
        assertEquals(1, frame.getChildCount());
    }

    @Test
    public void preloadedBannerReportsOnceThenPresentAttachesIt() {
        banner("preload", 1);
        // Preload reports once, with the ad unit as the message, and attaches nothing yet.
        assertEquals(Arrays.asList("PluginAdMob 0 unit-1"), results());
        assertEquals(0, frame.getChildCount());

        banner("present", 1);
        idle();
        View view = frame.getChildAt(0);
        // Presenting gives the view an opaque black background and adds no second result.
        assertEquals(0xff000000, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(Arrays.asList("PluginAdMob 0 unit-1"), results());

        banner("preload", 1);
        idle();
        // A later preload of the shown unit turns that background fully transparent.
        assertEquals(0x00000000, ((ColorDrawable) view.getBackground()).getColor());
    }

    @Test
    public void hiddenBannerIsRemovedAndForgotten() {
        banner("auto", 0);
        idle();
        View first = frame.getChildAt(0);
        banner("preload", 0);
        // Hide removes the view at once, without an idle, and reports nothing.
        admob.hideAds(info("AdType", "banner", "AdUnit", "unit-1"));
        assertEquals(Collections.emptyList(), results());
        assertEquals(0, frame.getChildCount());

        banner("auto", 0);
        idle();
        // The hidden unit was forgotten, so a new view is made.
        assertNotSame(first, frame.getChildAt(0));
    }

    @Test
    public void autoInterstitialShowsOnceLoaded() {
        admob.showAds(info("AdType", "interstitial", "AdMode", "auto", "AdUnit", "inter-1"), 0);
        // An auto interstitial reports only code 1 when shown, and nothing for the load.
        assertEquals(Arrays.asList("PluginAdMob 1 inter-1"), results());
    }

    @Test
    public void preloadedInterstitialReportsThenPresentShows() {
        admob.showAds(info("AdType", "interstitial", "AdMode", "preload", "AdUnit", "inter-1"), 0);
        assertEquals(Arrays.asList("PluginAdMob 0 inter-1"), results());
        admob.showAds(info("AdType", "interstitial", "AdMode", "present"), 0);
        // present needs no AdUnit; it shows the interstitial preloaded before.
        assertEquals(Arrays.asList("PluginAdMob 0 inter-1", "PluginAdMob 1 inter-1"), results());
    }

    @Test
    public void emptyAdUnitReachesGameAsNetworkError() {
        admob.showAds(info("AdType", "banner", "AdMode", "preload", "AdUnit", ""), 0);
        // An empty unit fails to load and is reported as code 5 with an empty message.
        assertEquals(Arrays.asList("PluginAdMob 5 "), results());
    }

    /** Preloads an interstitial in debug mode and returns the ad loads that were logged. */
    List<String> debugModeLoads() {
        admob.setDebugMode(true);
        admob.showAds(info("AdType", "interstitial", "AdMode", "preload", "AdUnit", "inter-1"), 0);
        return logs("Ads");
    }

    @Test
    public void debugModeAddsEmulatorAndDeviceAsTestDevices() {
        // The expected id is PluginAdMob.md5 of ANDROID_ID in upper case, listed after the
        // emulator id.
        String device = PluginAdMob.md5(ANDROID_ID).toUpperCase();
        assertEquals(Arrays.asList("load inter-1 test devices [" + AdRequest.DEVICE_ID_EMULATOR + ", " + device + "]"),
                debugModeLoads());
    }

    @Test
    public void pluginIsCreatedWithoutDeviceIdWhenNoActivityOrAndroidId() {
        // With no ANDROID_ID the device entry is null, but the plugin is still built and loads.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        admob = new PluginAdMob(activity);
        assertEquals(Arrays.asList("load inter-1 test devices [" + AdRequest.DEVICE_ID_EMULATOR + ", null]"),
                debugModeLoads());

        // An Application context is not an Activity; construction must still succeed with it.
        PluginWrapper.init(activity.getApplication());
        new PluginAdMob(activity.getApplication());
    }

    @Test
    public void unsupportedCallsOnlyLog() {
        admob.queryPoints();
        admob.spendPoints(5);
        admob.hideAds(info("AdType", "interstitial"));
        // Each of the three unsupported calls logs one line under PluginAdMob's tag.
        assertEquals(3, logs("PluginAdMob").size());
        assertEquals(Collections.emptyList(), results());
        assertEquals("1.0", admob.getSDKVersion());
        assertEquals("1.0", admob.getPluginVersion());
    }

    @Test
    public void positionPicksGravityAndPivotOfTheSameAnchor() {
        // For each pos, the gravity and the pivot sit at the same anchor, so scaling shrinks the
        // banner toward the edge it is pinned to: centre, top centre, top left, top right, bottom
        // centre, bottom left, bottom right.
        int[][] expected = {
            {Gravity.CENTER, adW / 2, adH / 2},
            {Gravity.CENTER_HORIZONTAL | Gravity.TOP, adW / 2, 0},
            {Gravity.LEFT | Gravity.TOP, 0, 0},
            {Gravity.RIGHT | Gravity.TOP, adW, 0},
            {Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, adW / 2, adH},
            {Gravity.LEFT | Gravity.BOTTOM, 0, adH},
            {Gravity.RIGHT | Gravity.BOTTOM, adW, adH},
        };
        for (int pos = 0; pos < expected.length; pos++) {
            // Every round uses the same unit, so the one view is moved rather than duplicated and
            // stays child 0.
            banner("auto", pos);
            idle();
            View view = frame.getChildAt(0);
            assertEquals("pos " + pos, expected[pos][0], ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
            assertEquals("pos " + pos, expected[pos][1], view.getPivotX(), 0);
            assertEquals("pos " + pos, expected[pos][2], view.getPivotY(), 0);
        }
        // Pos 9 has no row in the table: gravity stays unspecified and only MarginTop places the
        // view, here 7 px; with no AdMode it still attaches.
        admob.showAds(info("AdType", "banner", "AdUnit", "unit-2", "MarginTop", "7"), 9);
        idle();
        // Child 1, because unit-2 gets its own view beside unit-1's.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getChildAt(1).getLayoutParams();
        assertEquals(FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY, params.gravity);
        assertEquals(7, params.topMargin);
    }

    @Test
    public void containerReportsLoadOnceAndMapsSdkEvents() {
        // A container with no view, driven straight through its SDK callbacks.
        AMAdViewContainer container = new AMAdViewContainer(null, admob, "u");
        container.onAdLoaded();
        container.onAdLoaded();
        container.onAdFailedToLoad(1);
        container.onAdFailedToLoad(2);
        container.onAdFailedToLoad(0);
        container.onAdFailedToLoad(3);
        container.onAdOpened();
        container.onAdClosed();
        container.onAdLeftApplication();
        // The second onAdLoaded is dropped; errors 1 and 2 map to 5, errors 0 and 3 to 6; opened
        // maps to 1, closed to 2 and leaving the application to 100.
        assertEquals(Arrays.asList("PluginAdMob 0 u", "PluginAdMob 5 u", "PluginAdMob 5 u", "PluginAdMob 6 u",
                "PluginAdMob 6 u", "PluginAdMob 1 u", "PluginAdMob 2 u", "PluginAdMob 100 u"), results());
    }
}
