package com.caldador.social;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Common interface for sharing adapters.
 */
public abstract class SocialAdapter implements SocialUIHelper.CallbacksHandler
{
    /**
     * Describes modes in which social post can be shared with social service
     */
    public enum SharingMode
    {
        WithUI,         ///< show dialog/account selection when posting
        WithoutUI,      ///< post without UI if possible
        UsingApp        ///< post using external application if possible (like Facebook App, Twitter App)
    }

    /**
     * Describes how social post with the selected mode can be performed
     */
    public enum SharingInfo
    {
        NotAvailable,           ///< service doesn't allow to share posts in that mode
        ConnectionNeeded,       ///< user need to login to the service to send a post
        ConnectionNotNeeded     ///< user account not needed to send a post
    }


    /**
     * Interface for event handling
     */
    public interface Listener
    {
        /**
         * Called when log in request ends successfully.
         * @param adapter Adapter which called the event.
         * @param state Pointer to internal event object.
         */
        void onLogInSuccess(SocialAdapter adapter, Object state);
        /**
         * Called when log in request ends unsuccessfully.
         * @param adapter Adapter which called the event.
         * @param state Pointer to internal event object.
         * @param errorMesssage Description of error or null
         */
        void onLogInError(SocialAdapter adapter, Object state, String errorMesssage);
        /**
         * Called when log out request ends successfully.
         * @param adapter Adapter which called the event.
         * @param state Pointer to internal event object.
         */
        void onLogOutSuccess(SocialAdapter adapter, Object state);
        /**
         * Called when log out request ends unsuccessfully.
         * @param adapter Adapter which called the event.
         * @param state Pointer to internal event object.
         * @param errorMessage Description of error or null
         */
        void onLogOutError(SocialAdapter adapter, Object state, String errorMessage);
        /**
         * Called when old session has been restored successfully.
         * @param adapter Adapter which called the event.
         */
        void onSessionRestored(SocialAdapter adapter);
        /**
         * Called when sending a post request ends successfully.
         * @param adapter Adapter which called the event.
         * @param post Post being sent.
         * @param response Sharing results dependant on social adapter.
         */
        void onSendPostSuccess(SocialAdapter adapter, SocialPost post, Object response);
        /**
         * Called when sending a post request ends unsuccessfully.
         * @param adapter Adapter which called the event.
         * @param post Post being sent.
         * @param errorResponse Error description. Doesn't have to be a string error code!
         * @param errorMessage Description of error or null
         */
        void onSendPostError(SocialAdapter adapter, SocialPost post, Object errorResponse, String errorMessage);
    }


    /**
     * Name of adapter's service.
     * @return Adapter service name
     */
    public abstract String getServiceName();
    /**
     * Test for social service availability.
     * @return True if social services are available on this device.
     */
    public abstract boolean isServiceAvailable();
    /**
     * Get info about how social post with a specific SharingMode can be performed.
     * @param mode Sharing mode about which to retrieve information.
     * @return Sharing info for a specific mode.
     */
    public abstract SharingInfo getSharingModeInfo(SharingMode mode);
    /**
     * Test for user login state.
     * @return True if user is logged in.
     */
    public abstract boolean isLoggedIn();
    /**
     * Start asynchronous request to log in.
     */
    public abstract void logIn();
    /**
     * Start asynchronous request to log out.
     */
    public abstract void logOut();
    /**
     * Start asynchronous request to share a post.
     * @param post Post to be sent to service.
     * @param mode Mode of sending the post.
     */
    public abstract void share(SocialPost post, SharingMode mode);


    /**
     * Event handling.
     */
    protected Listener _listener = null;
    /**
     * Get adapters listener.
     * @return Listener object.
     */
    public Listener getListener()
    {
        return _listener;
    }
    /**
     * Set adapters listener.
     * @param listener Object which handles adapter's events.
     * @return This adapter.
     */
    public SocialAdapter setListener(Listener listener)
    {
        _listener = listener;
        return this;
    }

    /**
     * Restore an existing login session.
     */
    public void restoreSession()
    {
        // Intentionally left empty.
    }

    /**
     * Save login session.
     */
    protected void storeSession()
    {
        // Intentionally left empty.
    }


    /**
     * Test possibility of sending posts in the specified sharing mode.
     * @param mode Mode of sharing.
     * @return True if adapter can perform post sharing in the specified sharing mode.
     */
    public boolean canShareWithMode(SharingMode mode)
    {
        // A mode is usable only when the service offers it and, for ConnectionNeeded, the user is
        // already logged in. ConnectionNotNeeded passes whatever the login state.
        SharingInfo sharingInfo = getSharingModeInfo(mode);
        if(sharingInfo == SharingInfo.NotAvailable || (sharingInfo == SharingInfo.ConnectionNeeded && !isLoggedIn()))
            return false;
        return true;
    }

    /**
     * Called when activity finishes with result after starting it for result (for ex. external sharing app).
     * Method does nothing by default.
     * @param requestCode Activity request code.
     * @param resultCode Result of activity.
     * @param intent Data returned by activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        // Intentionally left empty.
    }

    /**
     * Register to handle activity callbacks
     */
    protected void addCallbacksHandler()
    {
        // Registration is keyed by the service name, so each adapter class has at most one handler
        // entry at a time.
        SocialUIHelper.addCallbackHandler(this, getServiceName());
    }

    /**
     * Unregister from handling activity callbacks
     */
    protected void resetCallbacksHandler()
    {
        // Removal passes only the service name, matching the key used by addCallbackHandler.
        SocialUIHelper.removeCallbackHandler(getServiceName());
    }

    /**
     * Save bitmap as a temporary jpeg image in external storage with unique package based name.
     * @param image Image to save.
     * @param fileName Name of a file in which to save the image.
     * @param quality Quality of the saved jpeg image.
     * @return URI of the newly created file or null (on error).
     */
    protected Uri temporayImageUri(Bitmap image, String fileName, int quality)
    {
        // Get image data
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole JPEG is encoded in memory before any file work starts. The quality value goes
        // straight to Bitmap.compress, which takes 0 to 100.
        image.compress(Bitmap.CompressFormat.JPEG, quality, bytes);

        FileOutputStream fo;
        Uri uri = null;
        try
        {
            // The package name prefix keeps files from different apps apart in the shared external
            // storage root. For example, package p and file name img.jpg give <external
            // root>/p_img.jpg.
            String bundleName = SocialUIHelper.getCurrentActivity().getPackageName();

            String tmpFilePath = Environment.getExternalStorageDirectory() + File.separator + bundleName + '_' + fileName;
            File f = new File(tmpFilePath);
            // createNewFile returns false when the file already exists. That result is ignored,
            // and FileOutputStream then truncates and overwrites the old contents.
            f.createNewFile();
            fo = new FileOutputStream(f);
            try
            {
                fo.write(bytes.toByteArray());
            }
            finally
            {
                fo.close();
            }

            // The URI is set only after write and close have both succeeded, so any IOException
            // before this point leaves it null.
            uri = Uri.fromFile(f);
        }
        catch(IOException e)
        {
        }

        return uri;
    }


    /**
     * Test intent if it will resolve to an activity with specified class name
     * @param intent Intent to test
     * @param className Name of class of activity we're trying to resolve
     * @return True if intent will resolve to activity with specified class name
     */
    protected boolean resolveIntent(Intent intent, String className)
    {
        // MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT, which are
        // the only ones startActivity would pick for an implicit intent.
        List<ResolveInfo> activities = SocialUIHelper.getCurrentActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        for(ResolveInfo currentInfo : activities)
        {
            // The match is on the activity class name, not the package, and the first matching
            // activity wins.
            if(currentInfo.activityInfo.name.equals(className))
            {
                // Pinning the component makes the intent explicit, so it goes to that activity
                // without a chooser. This mutates the caller's intent as a side effect of a
                // successful test.
                intent.setClassName(currentInfo.activityInfo.packageName, currentInfo.activityInfo.name);
                return true;
            }
        }
        return false;
    }


    /**
     * Builds an ACTION_SEND intent aimed at the activity class class_name. It returns null when no
     * installed activity of that class handles a plain-text send. The image is attached only if it
     * could be saved; otherwise the intent stays text-only.
     */
    protected Intent createShareIntent(String message, Bitmap image, String class_name, String imageFileName, int imageQuality)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, message);
        intent.setType("text/plain");

        // Try to resolve intent and set coresponding class name
        boolean resolved = resolveIntent(intent, class_name);

        // Resolution was tested with type text/plain, before any image is added. The target is
        // therefore never checked against image/jpeg.
        if(!resolved)
            intent = null;
        else if(image != null)
        {
            Uri imageUri = temporayImageUri(image, imageFileName, imageQuality);
            if(imageUri != null)
            {
                // The type switches to image/jpeg only once the file exists. The message stays in
                // EXTRA_TEXT alongside the stream.
                intent.setType("image/jpeg");
                intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            }
        }

        return intent;
    }

}
