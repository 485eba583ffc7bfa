/*
 * Checks the PluginNative calls for URLs, bundle facts, message boxes, saving images and sharing;
 * each result is read back by the tag the engine passed in. Calls that finish on other threads are
 * waited on with Engine.await until their tag's result is no longer -1, which is what an unknown
 * tag returns. MediaProvider is registered under the media store's authority so the saved image's
 * row and bytes can be inspected. Its full flag makes inserts fail.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Engine.idle;
import static org.cocos2dx.plugin.Engine.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginNativeTest {
    /** The device's media store: rows with their values, each image in a file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * These fields are static so the test can read the rows inserted through the plug-in's
         * resolver; onCreate empties the rows and resets full whenever a provider is set up.
         */
        static final List<ContentValues> rows = new ArrayList<ContentValues>();
        /**
         * When true, insert returns null instead of a URI, and the plug-in then reports result 0.
         */
        static boolean full;

        @Override
        public boolean onCreate() {
            rows.clear();
            full = false;
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (full) {
                return null;
            }
            rows.add(values);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        static File file(Uri uri) {
            return new File(RuntimeEnvironment.getApplication().getCacheDir(), "media-" + uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The plug-in writes the image bytes into this cache file, opened in the mode it asked
            // for.
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private AppActivity activity;
    private PluginNative nativePlugin;

    @Before
    public void setUp() throws Exception {
        activity = Engine.launch();
        nativePlugin = Engine.plugin("PluginNative");
    }

    @Test
    public void openUrlStartsAView() {
        nativePlugin.openURL("https://example.com/game");

        // openURL starts the view directly, with the URL as data.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/game", started.getDataString());
    }

    @Test
    public void bundleFactsAreTheManifestsAndTabletFollowsTheScreen() {
        // These values come from the manifest's package, versionName and versionCode.
        assertEquals("org.cocos2dx.cpp", nativePlugin.getBundleId());
        assertEquals("1.0", nativePlugin.getBundleVersion());
        assertEquals(1, nativePlugin.getBundleVersionNumber());
        assertFalse(nativePlugin.isTablet());

        RuntimeEnvironment.setQualifiers("large");
        // isTablet follows a qualifier change without a new plug-in, so it reads the current
        // configuration on each call.
        assertTrue(nativePlugin.isTablet());
    }

    @Test
    public void messageBoxButtonsGiveTheirResultsByTag() throws Exception {
        // The tag arrives as a string, but results are looked up by int.
        nativePlugin.showMessageBox(json("title", "Quit?", "message", "Leave the race?", "positive", "Yes", "negative", "No", "tag", "7"));
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quit?", shadowOf(dialog).getTitle().toString());
        assertEquals("Leave the race?", shadowOf(dialog).getMessage().toString());
        assertEquals("No", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Positive gives 1, negative gives 0, and a tag never shown gives -1.
        assertEquals(1, nativePlugin.getMessageBoxResultByTag(7));

        nativePlugin.showMessageBox(json("title", "Quit?", "message", "Leave the race?", "positive", "Yes", "negative", "No", "tag", "8"));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(0, nativePlugin.getMessageBoxResultByTag(8));
        assertEquals(-1, nativePlugin.getMessageBoxResultByTag(9));
    }

    @Test
    public void savedImageLandsInTheMediaStoreAndAFullStoreFails() throws Exception {
        // Registering under MediaStore.AUTHORITY routes the plug-in's media store inserts to
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File png = Engine.pngFile(activity, "shot.png");

        nativePlugin.saveImageToGallery(json("file", png.getPath(), "tag", "1"));
        // Saving finishes off the main thread, so the test polls until tag 1 leaves -1.
        Engine.await(() -> nativePlugin.getSaveImageResultByTag(1) != -1);
        MediaProvider.full = true;
        nativePlugin.saveImageToGallery(json("file", png.getPath(), "tag", "2"));
        Engine.await(() -> nativePlugin.getSaveImageResultByTag(2) != -1);

        assertEquals(1, nativePlugin.getSaveImageResultByTag(1));
        // The result is 1 for a stored image and 0 when the store refused the row, so only one row
        // exists.
        assertEquals(0, nativePlugin.getSaveImageResultByTag(2));
        assertEquals(1, MediaProvider.rows.size());
        // The PNG source is stored as JPEG, and the decoded file keeps its 8-pixel width.
        assertEquals("image/jpeg", MediaProvider.rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        Bitmap saved = BitmapFactory.decodeFile(MediaProvider.file(Uri.parse("content://media/1")).getPath());
        assertNotNull(saved);
        assertEquals(8, saved.getWidth());
    }

    @Test
    public void sharingDialogOffersTextLinkAndFileThroughTheProvider() throws Exception {
        File shot = new File(activity.getFilesDir(), "shot.jpg");
        // An empty file is enough, since only the resulting intent is checked.
        new FileOutputStream(shot).close();

        nativePlugin.showSharingDialog(json("text", "New record!", "link", "https://example.com", "file", shot.getPath(), "tag", "3"));
        Engine.await(() -> nativePlugin.getSharingDialogResultByTag(3) != -1);

        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Text and link are joined with a newline, and the .jpg file sets the type to image/jpeg.
        assertEquals("New record!\nhttps://example.com", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/jpeg", send.getType());
        // The file goes out as a content URI under the app's sharing provider authority, not as a
        // file path.
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("org.cocos2dx.cpp.sharing.files.provider", stream.getAuthority());
        assertEquals(1, nativePlugin.getSharingDialogResultByTag(3));

        nativePlugin.showSharingDialog(json("text", "Hi", "tag", "4"));
        Engine.await(() -> nativePlugin.getSharingDialogResultByTag(4) != -1);
        Intent plain = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Without a file, the share is plain text only.
        assertEquals("text/plain", plain.getType());
        assertEquals("Hi", plain.getStringExtra(Intent.EXTRA_TEXT));
    }
}
