/*
 * Checks PluginNative's device queries, URL opening, message boxes, gallery saving and sharing.
 * Calls that finish later store a result under their tag: -1 until it is known, then 1 for done or
 * the positive button and 0 otherwise. Dialogs are read after the main looper runs, and work done
 * on other threads is awaited with waitFor.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class PluginNativeTest extends PluginTestBase {

    PluginNative plugin;

    @Before
    public void setUp() {
        plugin = new PluginNative(activity);
    }

    File imageFile() throws Exception {
        File file = new File(activity.getCacheDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 4 by 4 PNG, so decoding it succeeds.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    AlertDialog messageBox(String parameters) throws Exception {
        // Tags arrive as strings in the JSON but are queried as ints.
        plugin.showMessageBox(new JSONObject(parameters));
        // The dialog is read after the looper runs, so the latest one is this box.
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    Intent sharedIntent() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent arrives wrapped in a chooser, with the inner intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void openUrlStartsAViewIntent() {
        plugin.openURL("https://example.org/game");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.org/game"), intent.getData());
    }

    @Test
    public void bundleInfoComesFromTheHostPackage() {
        PackageInfo info = new PackageInfo();
        info.packageName = activity.getPackageName();
        info.versionName = "2.1";
        info.versionCode = 21;
        // Installing this package info is what supplies the version name and code.
        shadowOf(activity.getPackageManager()).installPackage(info);
        assertEquals(activity.getPackageName(), plugin.getBundleId());
        assertEquals("2.1", plugin.getBundleVersion());
        assertEquals(21, plugin.getBundleVersionNumber());
        // Default qualifiers give a screen that does not count as a tablet.
        assertFalse(plugin.isTablet());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsATablet() {
        assertTrue(plugin.isTablet());
    }

    @Test
    public void messageBoxStoresTheTappedButtonByTag() throws Exception {
        // Single quotes and bare keys are accepted by org.json.
        AlertDialog dialog = messageBox("{title:'Quit?',message:'Sure',positive:'Yes',negative:'No',tag:'7'}");
        assertEquals("Quit?", shadowOf(dialog).getTitle());
        assertEquals("Sure", shadowOf(dialog).getMessage());
        // The box cannot be dismissed without a button.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(-1, plugin.getMessageBoxResultByTag(7));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The positive button stores 1; the negative stores 0 below.
        assertEquals(1, plugin.getMessageBoxResultByTag(7));

        messageBox("{title:'Quit?',message:'Sure',positive:'Yes',negative:'No',tag:'8'}").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, plugin.getMessageBoxResultByTag(8));
    }

    @Test
    public void messageBoxWithoutPositiveKeyHasNoButtons() throws Exception {
        AlertDialog dialog = messageBox("{title:'Note',message:'Hi',negative:'No',tag:'9'}");
        assertEquals("Hi", shadowOf(dialog).getMessage());
        // Without a positive key neither button is shown, the negative one included.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }

    @Test
    public void saveImageToGalleryReportsSavedOrFailed() throws Exception {
        plugin.saveImageToGallery(new JSONObject().put("file", imageFile().getPath()).put("tag", "3"));
        // Saving finishes later, so nothing is stored right after the call.
        assertEquals(-1, plugin.getSaveImageResultByTag(3));
        File text = new File(activity.getCacheDir(), "notes.txt");
        Files.write(text.toPath(), "not an image".getBytes());
        // Makes Robolectric's decoder reject bytes that are not an image, so the text file fails
        // to save.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        plugin.saveImageToGallery(new JSONObject().put("file", text.getPath()).put("tag", "4"));
        // Both saves finish apart from the caller; this waits until each has a result.
        waitFor(() -> plugin.getSaveImageResultByTag(3) != -1 && plugin.getSaveImageResultByTag(4) != -1);
        assertEquals(1, plugin.getSaveImageResultByTag(3));
        assertEquals(0, plugin.getSaveImageResultByTag(4));
    }

    @Test
    public void sharingTextAndLinkSendsPlainText() throws Exception {
        plugin.showSharingDialog(new JSONObject().put("text", "Hi").put("link", "x.org").put("tag", "5"));
        waitFor(() -> plugin.getSharingDialogResultByTag(5) == 1);
        Intent send = sharedIntent();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // Text and link are joined with a newline.
        assertEquals("Hi\nx.org", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sharingAFileSendsACopyAsJpeg() throws Exception {
        File image = imageFile();
        plugin.showSharingDialog(new JSONObject().put("link", "x.org").put("file", image.getPath()).put("tag", "6"));
        waitFor(() -> plugin.getSharingDialogResultByTag(6) == 1);
        Intent send = sharedIntent();
        // A file turns the share into image/jpeg, with only the link as text.
        assertEquals("image/jpeg", send.getType());
        assertEquals("x.org", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri copy = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream points at a copy whose bytes match the source file.
        assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(new File(copy.getPath()).toPath()));
    }
}
