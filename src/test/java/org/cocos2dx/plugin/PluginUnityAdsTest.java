/*
 * Checks PluginUnityAds: setup from AppID and TestingMode, following the host's resume, readiness
 * after the fetch, and the codes reported for shows, completions and hides. The SDK's steps are
 * read from the UnityAds tag and the results from AdsWrapper.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginUnityAdsTest extends PluginTestBase {

    PluginUnityAds unityAds;

    @Before
    public void setUp() {
        unityAds = new PluginUnityAds(activity);
    }

    static void fetch() {
        // The fetch finishes on a delayed main-thread task, so the clock must move; idle alone
        // does not run it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void configInitsSetsTestingModeAndFollowsResume() {
        unityAds.configDeveloperInfo(info("AppID", "1234", "TestingMode", "true"));
        // TestingMode true also turns on debug mode.
        assertEquals(Arrays.asList("init 1234 in " + activity, "test mode true", "debug mode true"), logs("UnityAds"));
        PluginWrapper.onResume();
        List<String> lines = logs("UnityAds");
        // On resume, the last logged line names the host activity.
        assertEquals("activity " + activity, lines.get(lines.size() - 1));
    }

    @Test
    public void preloadReportsWhenAnAdCanShow() {
        unityAds.configDeveloperInfo(info("AppID", "1234"));
        unityAds.showAds(info("AdType", "video", "AdMode", "preload"), 0);
        // Before the fetch a preload reports nothing, even though results() has already idled.
        assertEquals(Collections.emptyList(), results());
        fetch();
        assertEquals(Arrays.asList("PluginUnityAds 0 video"), results());
        unityAds.showAds(info("AdType", "rewarded_video", "AdMode", "preload"), 0);
        // Once fetched, a preload reports 0 at once, with the ad type as the message.
        assertEquals(Arrays.asList("PluginUnityAds 0 video", "PluginUnityAds 0 rewarded_video"), results());
    }

    @Test
    public void showsInTheTypesZoneAndReportsShowCompleteHide() {
        unityAds.configDeveloperInfo(info("AppID", "1234"));
        fetch();
        // rewarded_video is shown in the rewardedVideo zone.
        unityAds.showAds(info("AdType", "rewarded_video", "AdMode", "present"), 0);
        idle();
        unityAds.hideAds(info("AdType", "rewarded_video"));
        idle();
        unityAds.showAds(info("AdType", "video"), 0);
        assertEquals(Arrays.asList("PluginUnityAds 1 rewarded_video", "PluginUnityAds 101 rewarded_video",
                "PluginUnityAds 2 rewarded_video", "PluginUnityAds 1 video", "PluginUnityAds 101 video"), results());
        // Entry 0 is the init line, so entries 1 and 2 are the two zones shown.
        assertEquals(Arrays.asList("show zone rewardedVideo", "show zone video"), logs("UnityAds").subList(1, 3));
    }

    @Test
    public void afterAFailedFetchShowAndHideReportErrors() {
        // An empty AppID makes the fetch fail; after that, preload, show and hide each report code
        // 6.
        unityAds.configDeveloperInfo(info("AppID", ""));
        unityAds.showAds(info("AdType", "video", "AdMode", "preload"), 0);
        fetch();
        unityAds.showAds(info("AdType", "rewarded_video"), 0);
        unityAds.hideAds(info("AdType", "video"));
        assertEquals(Arrays.asList("PluginUnityAds 6 video", "PluginUnityAds 6 rewarded_video",
                "PluginUnityAds 6 rewarded_video"), results());
    }

    @Test
    public void skippedVideoReportsNothing() {
        // With the flag true, nothing reaches the game.
        unityAds.onVideoCompleted("video", true);
        assertEquals(Collections.emptyList(), results());
    }
}
