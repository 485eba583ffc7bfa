package org.cocos2dx.plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

public class GalleryUtils {
    /**
     * Inserts an image row with the title and description into the MediaStore and writes the bitmap
     * into it as JPEG. Returns the row's content URI as a string, or null when the bitmap is null or
     * the insert or the write fails.
     */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        if (source == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (url == null) {
                return null;
            }
            OutputStream imageOut = cr.openOutputStream(url);
            try {
                source.compress(Bitmap.CompressFormat.JPEG, 90, imageOut);
            } finally {
                imageOut.close();
            }
            return url.toString();
        } catch (Exception e) {
            if (url != null) {
                cr.delete(url, null, null);
            }
            return null;
        }
    }
}
