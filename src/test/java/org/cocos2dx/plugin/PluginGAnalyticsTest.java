/*
 * Checks which hits PluginGAnalytics sends by reading the SDK's stored hits back from its SQLite
 * database. Each check names hit parameters as key=value parts and waits until one stored hit
 * holds them all.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.net.Uri;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SDK stores each hit it is sent in the app's database, on its own thread; the tests wait there.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginGAnalyticsTest extends PluginTestBase {

    /** The SDK is one per process, and keeps the database of the application it first saw. */
    static File database;

    PluginGAnalytics analytics;

    @Before
    public void setUp() {
        // Only the first test sets it; later tests keep reading that same path.
        if (database == null) {
            database = activity.getDatabasePath("google_analytics_v4.db");
        }
        analytics = new PluginGAnalytics(activity);
        analytics.startSession("UA-1-1");
    }

    /** Waits for a stored hit that holds every part, and returns it. */
    String hitWith(final String... parts) throws Exception {
        final String[] hit = new String[1];
        // The lambda fills the array as it checks, so the matching hit is kept without a second
        // query.
        waitFor(() -> (hit[0] = storedHit(parts)) != null);
        return hit[0];
    }

    String storedHit(String... parts) {
        hits: for (String stored : storedHits(database)) {
            // Wrapping the hit in & makes each part match whole, so "ea=Play" cannot match
            // "ea=Player".
            String hit = "&" + stored + "&";
            for (String part : parts) {
                if (!hit.contains("&" + part + "&")) {
                    // Any missing part moves on to the next stored hit.
                    continue hits;
                }
            }
            return hit;
        }
        return null;
    }

    @Test
    public void screenPrefixSendsAScreenViewAndOtherIdsAnEvent() throws Exception {
        analytics.logEvent("[screen]Menu");
        analytics.logEvent("Play");
        // The [screen] prefix is stripped to give the screen name; other ids become events in
        // default_category.
        hitWith("t=screenview", "cd=Menu", "tid=UA-1-1");
        hitWith("t=event", "ea=Play", "ec=default_category", "tid=UA-1-1");
    }

    @Test
    public void paramsGiveEventsTimingsAndScreens() throws Exception {
        analytics.logEvent("Buy", info("category", "shop", "label", "gold", "value", "3"));
        // is_timing turns the event into a timing hit, with the id as the variable and the value
        // as the time.
        analytics.logEvent("Load", info("category", "io", "label", "level", "value", "250", "is_timing", "true"));
        // With both flags set, the screen view wins.
        analytics.logEvent("Map", info("category", "io", "is_timing", "true", "is_screen", "true"));
        hitWith("t=event", "ea=Buy", "ec=shop", "el=gold", "ev=3");
        hitWith("t=timing", "utv=Load", "utc=io", "utl=level", "utt=250");
        hitWith("t=screenview", "cd=Map");
        // A value that is not a number throws NumberFormatException back to the caller.
        assertThrows(NumberFormatException.class,
                () -> analytics.logEvent("Buy", info("category", "shop", "value", "many")));
    }

    @Test
    public void errorSendsANonFatalException() throws Exception {
        analytics.logError("42", "boom");
        // The description is stored URL-encoded, so the expected text is encoded too.
        hitWith("t=exception", "exf=0", "exd=" + Uri.encode("Error #42 :boom"));
    }

    @Test
    public void newSessionTracksAgainAfterStop() throws Exception {
        // Stopping and then starting with another id makes later hits carry the new tracking id.
        analytics.stopSession();
        analytics.startSession("UA-2-2");
        analytics.logEvent("Again");
        hitWith("ea=Again", "tid=UA-2-2");
    }

    @Test
    public void dispatchReachesTheSdkAfterStart() throws Exception {
        analytics.logEvent("Dispatched");
        analytics.setDispatchInterval(30);
        analytics.dispatch();
        assertNotNull(hitWith("ea=Dispatched"));
    }
}
