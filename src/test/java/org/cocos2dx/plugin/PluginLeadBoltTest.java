/*
 * Checks how PluginLeadBolt reports placements, with and without an ApiKey, and how its listener
 * maps module events to result codes, all read from the AdsWrapper log.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PluginLeadBoltTest extends PluginTestBase {

    PluginLeadBolt leadBolt;

    @Before
    public void setUp() {
        leadBolt = new PluginLeadBolt(activity);
    }

    @Test
    public void placementsLoadCacheAndClose() {
        leadBolt.configDeveloperInfo(info("ApiKey", "key-1"));
        leadBolt.showAds(info("Placement", "menu", "AdMode", "auto"), 0);
        leadBolt.showAds(info("Placement", "menu", "AdMode", "preload"), 0);
        leadBolt.showAds(info("Placement", "level", "AdMode", "present"), 0);
        leadBolt.hideAds(info());
        // auto reports 1 when shown, preload 0 when cached, and present 1; hide takes no info and
        // reports 2 for the placement last shown.
        assertEquals(Arrays.asList("PluginLeadBolt 1 menu", "PluginLeadBolt 0 menu", "PluginLeadBolt 1 level",
                "PluginLeadBolt 2 level"), results());
    }

    @Test
    public void withoutApiKeyTheListenerStillReportsFailures() {
        leadBolt.configDeveloperInfo(info());
        leadBolt.showAds(info("Placement", "menu"), 0);
        leadBolt.showAds(info("Placement", "menu", "AdMode", "preload"), 0);
        // Without a key, a show reports 6 and a preload 5, both with the placement as the message.
        assertEquals(Arrays.asList("PluginLeadBolt 6 menu", "PluginLeadBolt 5 menu"), results());
    }

    @Test
    public void listenerMapsModuleEventsToCodes() {
        LBNewAdsListener listener = new LBNewAdsListener(leadBolt);
        listener.onModuleClicked("menu");
        listener.onMediaFinished(true);
        listener.onMediaFinished(false);
        // Media events report under "video": a finished video gives 101, an unfinished one 2.
        assertEquals(Arrays.asList("PluginLeadBolt 100 menu", "PluginLeadBolt 101 video", "PluginLeadBolt 2 video"),
                results());
    }
}
