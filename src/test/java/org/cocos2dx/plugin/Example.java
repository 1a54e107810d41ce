/*
 * Drives every plugin from one test the way a game would, and prints what comes back instead of
 * asserting. The setup mirrors PluginTestBase. Requests are then fired in a batch, and the main
 * looper is advanced so that posted work and timed SDK callbacks run. The video is presented only
 * after that first advance, because its ad must be fetched first. Results are read at the end from
 * the dialog result, the banner view, the analytics database and the AdsWrapper log.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's part, under Robolectric as the Android host: it loads the five plugins into its
 * Activity, calls one job of each and prints what it gets back. Run it with
 * {@code mvn -q test -Dtest=Example}.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    /**
     * idleFor moves the fake clock on by a second, so delayed main-thread tasks run too, not only
     * those already due.
     */
    static void runMainLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void game() throws Exception {
        // The game's Activity, on a device with its ANDROID_ID and the permissions of the
        // game's manifest. The plugins add banners to the first child of the content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // Runs before any plugin is made, as PluginTestBase does, so the context and the
        // main-thread handler are ready for them.
        PluginWrapper.init(activity);

        PluginAdMob adMob = new PluginAdMob(activity);
        PluginGAnalytics analytics = new PluginGAnalytics(activity);
        PluginLeadBolt leadBolt = new PluginLeadBolt(activity);
        PluginUnityAds unityAds = new PluginUnityAds(activity);
        PluginNative nativePlugin = new PluginNative(activity);

        analytics.startSession("UA-12345-1");
        leadBolt.configDeveloperInfo(PluginTestBase.info("ApiKey", "lb-api-key"));
        unityAds.configDeveloperInfo(PluginTestBase.info("AppID", "1003843", "TestingMode", "true"));
        // Reaches every plugin that registered as a listener; PluginUnityAdsTest shows the video
        // plugin logging its activity on resume.
        PluginWrapper.onResume();

        // Preload, then present: per PluginAdMobTest, the preload reports code 0 and present
        // attaches the banner to the frame, scaled from the smart banner size to 480 by 75.
        adMob.showAds(PluginTestBase.info("AdType", "banner", "AdMode", "preload", "AdUnit", "ca-app-pub-1/banner",
                "Width", "480", "Height", "75"), 4);
        adMob.showAds(PluginTestBase.info("AdType", "banner", "AdMode", "present", "AdUnit", "ca-app-pub-1/banner"), 4);
        analytics.logEvent("[screen]MainMenu");
        analytics.logEvent("StartGame", PluginTestBase.info("category", "game", "label", "level1", "value", "1"));
        leadBolt.showAds(PluginTestBase.info("Placement", "inapp", "AdMode", "auto"), 0);
        unityAds.showAds(PluginTestBase.info("AdType", "video", "AdMode", "preload"), 0);
        nativePlugin.showMessageBox(new JSONObject()
                .put("title", "Quit?").put("message", "Leave the game?")
                .put("positive", "Yes").put("negative", "No").put("tag", "1"));
        // One advance handles every posted task: the banner attach, the dialog and the video
        // fetch.
        runMainLooper();

        // Now that the fetch is done, present shows the video, which reports 1 and then 101 as in
        // PluginUnityAdsTest.
        unityAds.showAds(PluginTestBase.info("AdType", "video", "AdMode", "present"), 0);
        runMainLooper();

        System.out.println("bundle id: " + nativePlugin.getBundleId());
        // Prints -1, the value stored before any button is tapped.
        System.out.println("message box 1 before a tap: " + nativePlugin.getMessageBoxResultByTag(1));
        // Tapping the positive button stores 1 under tag 1 once the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runMainLooper();
        System.out.println("message box 1 after tapping Yes: " + nativePlugin.getMessageBoxResultByTag(1));

        View banner = frame.getChildAt(0);
        // Prints the layout size and the scale, which per PluginAdMobTest is the requested size
        // divided by the smart banner's pixel size.
        System.out.println("banner: " + banner.getWidth() + "x" + banner.getHeight() + " px scaled by "
                + banner.getScaleX() + " x " + banner.getScaleY());

        // The analytics SDK stores its hits on its own thread; the example waits for both.
        File database = activity.getDatabasePath("google_analytics_v4.db");
        // Two hits are expected, the screen view and the StartGame event; waitFor gives up after
        // 15 seconds.
        PluginTestBase.waitFor(() -> PluginTestBase.storedHits(database).size() >= 2);
        for (String hit : PluginTestBase.storedHits(database)) {
            System.out.println("analytics hit: " + hit);
        }

        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsWrapper")) {
            // Each line is "PluginName code message", as AdsWrapper logged it.
            System.out.println("game received: " + item.msg);
        }
    }
}
