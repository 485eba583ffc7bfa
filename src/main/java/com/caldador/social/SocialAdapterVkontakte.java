/*
 * Connects the VK SDK to the shared SocialAdapter contract: it stores and restores the session in
 * shared preferences, logs in with wall and photo rights, and posts in three modes. Without UI, an
 * image is uploaded first and the wall post then attaches it; with UI, the VK share dialog is
 * shown; using the app, an intent is launched and its result closes the post. The _postInProcess
 * field carries the post across each asynchronous step until a success or error callback clears
 * it. restoreSession is the only shown place that initializes the SDK with the application id.
 */
package com.caldador.social;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKCaptchaDialog;
import com.vk.sdk.dialogs.VKShareDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialAdapterVkontakte extends SocialAdapter {
    private final String LOG_TAG = "VKONTAKTE_ADAPTER";
    private final String ACCESS_TOKEN_KEY = "VKONTAKTE_AT";
    private final int JPEG_QUALITY = 90;

    public static final String SERVICE_NAME = "Vkontakte";
    private final int POST_UI_REQUEST_CODE = 2803;

    /**
     * Stays null when the constructor receives null, because the constructor returns before
     * storing it and before registering the activity with VKUIHelper.
     */
    private String _applicationId;
    /**
     * Set when an asynchronous post starts and read by its callbacks, which report it to the
     * listener and reset it to null; a second post started before the first finishes replaces it.
     */
    private SocialPost _postInProcess;

    public SocialAdapterVkontakte(String applicationId)
    {
        super();
        if (applicationId == null) {
            Log.e(LOG_TAG, "Application ID is not set");
            return;
        }
        this._applicationId = applicationId;

        VKUIHelper.onResume(SocialUIHelper.getCurrentActivity());
    }

    @Override
    public boolean isServiceAvailable() {
        return true;
    }

    @Override
    public String getServiceName() {
        return SERVICE_NAME;
    }

    @Override
    protected void storeSession() {
        // Mirrors the SDK token into preferences: a present token is saved, and an absent one
        // removes the stored key, so restoreSession then starts without a token.
        VKAccessToken token = VKSdk.getAccessToken();
        if (token != null)
        {
            token.saveTokenToSharedPreferences(SocialUIHelper.getCurrentActivity().getApplicationContext(), ACCESS_TOKEN_KEY);
        }
        else
        {
            VKAccessToken.removeTokenAtKey(SocialUIHelper.getCurrentActivity().getApplicationContext(), ACCESS_TOKEN_KEY);
        }
    }

    @Override
    public void restoreSession() {
        VKAccessToken token = VKAccessToken.tokenFromSharedPreferences(SocialUIHelper.getCurrentActivity().getApplicationContext(), ACCESS_TOKEN_KEY);
        // With a saved token the SDK is initialized already holding it, so isLoggedIn can be true
        // immediately and the listener is told the session was restored.
        if (token != null) {
            VKSdk.initialize(new SdkListener(this), _applicationId, token);
        } else {
            VKSdk.initialize(new SdkListener(this), _applicationId);
        }

        if (_listener != null && isLoggedIn()) {
            _listener.onSessionRestored(this);
        }
    }

    @Override
    public boolean isLoggedIn() {
        return VKSdk.isLoggedIn();
    }

    @Override
    public void logIn() {
        if (!isLoggedIn()) {
            // Registered before authorizing so the login result is routed back; SdkListener calls
            // resetCallbacksHandler on the new token or on denial.
            addCallbacksHandler();
            // Posting needs both rights: wall for wall.post and photos for the image upload.
            String[] scope = {"wall", "photos"};
            VKSdk.authorize(scope);
        }
    }

    @Override
    public void logOut() {
        if (isLoggedIn()) {
            VKSdk.logout();
            // Called after logout so that, once the SDK holds no token, the saved one is removed
            // rather than restored later.
            storeSession();
            if (_listener != null) {
                _listener.onLogOutSuccess(this, null);
            }
        }
    }

    @Override
    public SharingInfo getSharingModeInfo(SharingMode sharingMode) {
        SharingInfo result;

        switch (sharingMode) {
            case WithUI:
                result = SharingInfo.ConnectionNeeded;
                break;

            case WithoutUI:
                result = SharingInfo.ConnectionNeeded;
                break;

            case UsingApp:
                // Probes for the VK app by building an intent with empty text and no image; a
                // non-null intent is read as the app being installed.
                boolean appIsInstalled = (this.createShareIntent("", null) != null);
                result = (appIsInstalled ? SharingInfo.ConnectionNotNeeded : SharingInfo.NotAvailable);
                break;

            default:
                result = SharingInfo.NotAvailable;
        }
        return result;
    }

    @Override
    public void share(SocialPost post, SharingMode sharingMode) {
        // Unusable modes return silently, without any listener callback.
        if (!canShareWithMode(sharingMode)) return;

        switch (sharingMode) {
            case WithUI:
                sendPostWithUI(post);
                break;

            case WithoutUI:
                sendPostWithoutUI(post);
                break;

            case UsingApp:
                sendPostUsingApp(post);
                break;
        }
    }

    private void sendPostWithoutUI(SocialPost post) {
        if (post.image != null) {
            _postInProcess = post;
            // A quality of 0.9 matches JPEG_QUALITY 90, which is used for the app intent.
            VKUploadImage uploadImage = new VKUploadImage(post.image, VKImageParameters.jpgImage(0.9f));
            VKRequest uploadRequest = VKApi.uploadWallPhotoRequest(uploadImage, 0L, 0);
            uploadRequest.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    try {
                        JSONObject jsonObject = response.json;
                        // The upload response holds an array whose first element describes the
                        // photo; owner_id "123" and id "456" give "photo123_456", the attachment
                        // form that wall.post takes.
                        JSONObject jsonResponse = jsonObject.getJSONArray("response").getJSONObject(0);

                        String photoId = "photo" + jsonResponse.getString("owner_id") + "_" + jsonResponse.getString("id");
                        wallPost(_postInProcess.message, _postInProcess.link, photoId);
                    } catch (JSONException ex) {
                        processPostingError(null, ex.getMessage());
                    }
                }

                @Override
                public void onError(VKError error) {
                    processPostingError(error.errorCode, error.errorMessage);
                }
            });
        } else {
            // Without an image, no upload is needed and the wall post is sent straight away.
            wallPost(post.message, post.link, null);
        }
    }

    private void sendPostWithUI(SocialPost post) {
        _postInProcess = post;

        VKShareDialog dialog = new VKShareDialog();
        if (post.message != null) {
            dialog.setText(post.message);
        }

        if (post.link != null) {
            // Reads the title from userInfo under "link_title", so userInfo must be non-null
            // whenever a link is set; a missing key passes a null title.
            String linkTitle = (String)post.userInfo.get("link_title");
            dialog.setAttachmentLink(linkTitle, post.link);
        }

        if (post.image != null) {
            VKUploadImage uploadImage = new VKUploadImage(post.image, VKImageParameters.jpgImage(0.9f));
            VKUploadImage[] uploadedImages = new VKUploadImage[1];
            uploadedImages[0] = uploadImage;
            dialog.setAttachmentImages(uploadedImages);
        }

        dialog.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
            @Override
            public void onVkShareComplete(int postId) {
                if (_listener != null) {
                    // Only this path reports a real post id; the other success paths pass null.
                    _listener.onSendPostSuccess(SocialAdapterVkontakte.this, _postInProcess, postId);
                }
                _postInProcess = null;
            }

            @Override
            public void onVkShareCancel() {
                if (_listener != null) {
                    // A cancel is reported through the error callback, with a null code and a
                    // fixed message.
                    _listener.onSendPostError(SocialAdapterVkontakte.this, _postInProcess, null, "Canceled by user");
                }
                _postInProcess = null;
            }
        });
        // The current activity must provide getSupportFragmentManager, which support
        // FragmentActivity does.
        dialog.show(SocialUIHelper.getCurrentActivity().getSupportFragmentManager(), "VK_SHARE_DIALOG");
    }

    private void sendPostUsingApp(SocialPost post) {
        // Save post content in text
        String text = (post.link != null ? post.link + "\n" : ""); // Link will be first in the text to display preview
        if (post.message != null) {
            text += post.message;
        }
        // The link is added at both ends, so link "L" with message "M" gives "L\nM\nL"; with no
        // message it gives "L\n\nL".
        if (post.link != null) {
            text += "\n" + post.link;
        }

        // Create intent for vkontakte application
        Intent sharingIntent = createShareIntent(text, post.image );

        // Check intent
        if (sharingIntent != null) {
            // Show posting UI
            _postInProcess = post;
            addCallbacksHandler();
            // The result comes back through onActivityResult, matched by POST_UI_REQUEST_CODE.
            SocialUIHelper.getCurrentActivity().startActivityForResult(sharingIntent, POST_UI_REQUEST_CODE);
        }
        else
        {
            if (_listener != null) {
                _listener.onSendPostError(this, post, null, "Vkontakte application is not installed");
            }
        }
    }

    // -- Wall Posting
    private void wallPost(String message, String link, String photoId) {
        VKParameters parameters = new VKParameters();
        if (message != null) {
            parameters.put("message", message);
        }

        // Gives the link, the photo id, or "link,photo" when both are set; with neither, an empty
        // attachments value is still sent.
        String attachments = "";
        if (link != null) {
            attachments += link;
        }

        if (photoId != null) {
            if (link != null) {
                attachments += ",";
            }
            attachments += photoId;
        }
        parameters.put("attachments", attachments);

        VKRequest newRequest = VKApi.wall().post(parameters);
        newRequest.executeWithListener(new VKRequest.VKRequestListener() {
            @Override public void onComplete(VKResponse response) {
                processPostingSuccess();
            }
            @Override public void onError(VKError error) {
                processPostingError(error.errorCode, error.errorMessage);
            }
        });
    }

    /**
     * The code is an Integer so that the JSON parse failure can report null instead of a VK error
     * code.
     */
    private void processPostingError(Integer errorCode, String errorMessage) {
        if (_listener != null) {
            _listener.onSendPostError(this, _postInProcess, errorCode, errorMessage);
        }
        _postInProcess = null;
    }

    private void processPostingSuccess() {
        if (_listener != null) {
            _listener.onSendPostSuccess(this, _postInProcess, null);
        }
        _postInProcess = null;
    }

    private Intent createShareIntent(String text, Bitmap image) {
        return createShareIntent(text, image, "com.vkontakte.android.SendActivity", "vk_temporary_file.jpg", JPEG_QUALITY );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the VK helper first, so login results reach the SDK whatever their
        // request code.
        VKUIHelper.onActivityResult(SocialUIHelper.getCurrentActivity(), requestCode, resultCode, data);

        // The result code is not inspected; any return with this request code is reported as
        // success, with a null post id, and the handler is unregistered.
        if (requestCode == POST_UI_REQUEST_CODE) {
            if (_listener != null) {
                _listener.onSendPostSuccess(this, _postInProcess, null);
            }
            _postInProcess = null;
            resetCallbacksHandler();
        }
    }

    // -- VKSdkListener
    private class SdkListener extends VKSdkListener {
        /**
         * Passed as the adapter in listener callbacks; _listener itself is read from the enclosing
         * adapter.
         */
        SocialAdapterVkontakte _owner = null;

        public SdkListener(SocialAdapterVkontakte owner) {
            this._owner = owner;
        }

        @Override
        public void onCaptchaError(VKError captchaError) {
            new VKCaptchaDialog(captchaError).show();
        }

        @Override
        public void onTokenExpired(VKAccessToken expiredToken) {
            Log.v(LOG_TAG, "onTokenExpired");
            // On expiry the SDK may no longer report being logged in, and logIn then starts
            // authorization again; if it still does, logIn does nothing.
            logIn();
        }

        @Override
        public void onAccessDenied(VKError authorizationError) {
            Log.v(LOG_TAG, "onAccessDenied");
            if (_listener != null) {
                _listener.onLogInError(_owner, authorizationError.errorCode, authorizationError.errorMessage);
            }
            // Unregisters the handler that logIn registered, since the login attempt has ended.
            resetCallbacksHandler();
        }

        @Override
        public void onReceiveNewToken(VKAccessToken newToken) {
            Log.v(LOG_TAG, "onReceiveNewToken");
            if (_listener != null) {
                _listener.onLogInSuccess(_owner, null);
            }
            resetCallbacksHandler();
            // Stores the new token so the next restoreSession can start with it.
            storeSession();
        }
    }
}
