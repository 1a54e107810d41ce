package org.cocos2dx.plugin;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.provider.MediaStore;

/**
 * Saves images to the device's gallery.
 */
public class GalleryUtils {

    /**
     * Returns the saved image's URI as a string, or null when it could not be saved.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        return MediaStore.Images.Media.insertImage(cr, source, title, description);
    }
}
