/*
 * Shared fixture and helpers for the plugin tests. Before each test it sets ANDROID_ID, grants the
 * network permissions and clears the log, so earlier output never appears in results. Helpers run
 * the main looper and read output back from log tags and from the analytics database.
 */
package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;
import android.provider.Settings;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's side in a test: an Activity whose content is a FrameLayout, handed to PluginWrapper.
 */
abstract class PluginTestBase {

    /**
     * PluginAdMobTest derives the expected debug device id from this value.
     */
    static final String ANDROID_ID = "3f2504e04f8941d3";

    Activity activity;
    FrameLayout frame;

    @Before
    public void setUpHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE);
        frame = new FrameLayout(activity);
        activity.setContentView(frame);
        PluginWrapper.init(activity);
        // Cleared last, after setup has logged, so every test starts with an empty log.
        ShadowLog.clear();
    }

    /** Runs what is due on the main thread. */
    static void idle() {
        // Runs only tasks already due; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for work done on other threads. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 seconds; between checks it sleeps 20 ms and idles, so callbacks that
        // background work posts to the main thread get to run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            idle();
        }
    }

    /** The lines logged under tag since the test began, after the main thread ran. */
    static List<String> logs(String tag) {
        // Idles first so that posted work has logged before the log is read.
        idle();
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** What reached the game: "Plugin code message" a result. */
    static List<String> results() {
        return logs("AdsWrapper");
    }

    /** The hits the analytics SDK has stored so far in its database. */
    static List<String> storedHits(File database) {
        List<String> hits = new ArrayList<String>();
        // Before the SDK's first hit there may be no file; the list is empty then.
        if (!database.exists()) {
            return hits;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Each row's hit_string holds one hit's &-joined parameters.
        try (Cursor cursor = db.rawQuery("SELECT hit_string FROM hits2", null)) {
            while (cursor.moveToNext()) {
                hits.add(cursor.getString(0));
            }
        } catch (SQLiteException e) {
            // the SDK has not made its table yet
        } finally {
            db.close();
        }
        return hits;
    }

    /**
     * Arguments are pairs of key and value; an odd count throws ArrayIndexOutOfBoundsException, a
     * repeated key keeps its last value, and no arguments give an empty table.
     */
    static Hashtable<String, String> info(String... keysAndValues) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            info.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return info;
    }
}
