package com.caldador.social;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.FacebookDialog.PendingCall;
import com.facebook.widget.FacebookDialog.ShareDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * SocialAdapter for Facebook service.
 */
public class SocialAdapterFacebook extends SocialAdapter implements StatusCallback
{
    /**
     * Returned by getServiceName, so this string is also the key for the callback handler
     * registration.
     */
    public static final String SERVICE_NAME = "Facebook";

    private final String LOG_TAG = "FACEBOOK_ADAPTER";
    
    /**
     * SocialPost waiting until new publishing permissions will be granted.
     */
    private SocialPost _deferredPost;
    /**
     * Set during session restoration attempt.
     */
    private boolean _restoringSession;
    /**
     * Set of sendings requests with native Facebook UI.
     */
    private HashMap<Integer,Pair<PendingCall,SocialPost>> _pendingCalls = new HashMap<Integer,  Pair<PendingCall,SocialPost>>();

    /**
     * Init loggin and launch service with specified appId.
     * @param appId Id of facebook application.
     */
    public SocialAdapterFacebook(String appId)
    {
	 	// Log error if ID is not set and skip the rest
        if (appId == null)
        {
            // Without an ID, Facebook Settings are left untouched, but the adapter object is still
            // created.
            Log.e(LOG_TAG, "Application ID is not set");
            return;
        }

	 	// Set application ID to Facebook's Engine
	 	Settings.setApplicationId(appId);
    }
    
    /* (non-Javadoc)
     * @see com.caldador.social.SocialAdapter#isServiceAvailable()
     */
    @Override
    public boolean isServiceAvailable()
    {
        // The service is available when at least one mode is not NotAvailable. Since WithoutUI
        // always reports NotAvailable, this depends on the native share dialog checks.
        if (getSharingModeInfo(SharingMode.WithoutUI) != SharingInfo.NotAvailable ||
            getSharingModeInfo(SharingMode.WithUI) != SharingInfo.NotAvailable ||
            getSharingModeInfo(SharingMode.UsingApp) != SharingInfo.NotAvailable)
        {
            return true;
        }

        return false;
    }

    /* (non-Javadoc)
     * @see com.caldador.social.SocialAdapter#getServiceName()
     */
    @Override
    public String getServiceName()
    {
        return SERVICE_NAME;
    }

    /* (non-Javadoc)
     * @see com.caldador.social.SocialAdapter#restoreSession()
     */
    @Override
    public void restoreSession()
    {
        Session session = Session.getActiveSession();
        if (session == null)
        {
            // The flag is set only when no active session existed. The next call() then reports
            // onSessionRestored instead of onLogInSuccess and suppresses login errors.
            _restoringSession = true;
            session = Session.openActiveSessionFromCache(SocialUIHelper.getCurrentActivity().getApplicationContext());
        }

        // Opening from the cache can yield null, in which case no callback is attached.
        if (session != null)
        {
            // Attaching this adapter routes later state changes of the restored session to call().
            session.addCallback(this);
        }
    }

    /* (non-Javadoc)
     * @see com.caldador.social.SocialAdapter#isLoggedIn()
     */
    @Override
    public boolean isLoggedIn()
    {
        Session session = Session.getActiveSession();
        return session == null ? false : session.isOpened();
    }

    /* (non-Javadoc)
     * @see com.caldador.social.SocialAdapter#logIn()
     */
    @Override
    public void logIn()
    {
        // Returning early means no login event fires when the user is already logged in.
        if (isLoggedIn())
            return;

        Session session = Session.getActiveSession();

        // Register as callback handler
        addCallbacksHandler();

        // Create new session
        if (session == null)
        {
            session = new Session.Builder(SocialUIHelper.getCurrentActivity().getApplicationContext()).build();
            // The new session is made active so that later getActiveSession calls, including
            // isLoggedIn, see it.
            Session.setActiveSession(session);
        }

        // Open session of log in
        if (session.isOpened() || session.isClosed())
        {
            // An opened or closed session cannot be opened again, so openActiveSession replaces it
            // with a new active session and allows login UI.
            Session.openActiveSession(SocialUIHelper.getCurrentActivity(), true, this);
        }
        else
        {
            // A fresh session asks only for public_profile. Publish permissions are requested
            // later, at share time.
            session.openForRead(new Session.OpenRequest(SocialUIHelper.getCurrentActivity())
                    .setPermissions(Arrays.asList("public_profile"))
                    .setCallback(this));
        }
    }

    /* (non-Javadoc)
     * @see com.caldador.social.SocialAdapter#logOut()
     */
    @Override
    public void logOut()
    {
        Session session = Session.getActiveSession();
        if (session != null)
        {
            // Registered so results arriving during logout reach this adapter; call() unregisters
            // it once the session reaches the closed state.
            addCallbacksHandler();
            session.closeAndClearTokenInformation();
            // Clearing the active session makes isLoggedIn false and makes the next logIn build a
            // new session.
            Session.setActiveSession(null);
        }
    }

    /* (non-Javadoc)
     * @see com.caldador.social.SocialAdapter#getSharingModeInfo(com.caldador.social.SocialAdapter.SharingMode)
     */
    @Override
    public SharingInfo getSharingModeInfo(SharingMode mode)
    {
        SharingInfo info = SharingInfo.NotAvailable;
        switch (mode)
        {
        case WithUI:
        // WithUI and UsingApp both go through the native dialog and get the same answer. No
        // account is needed because the Facebook app handles the user.
        case UsingApp:
            // Native share dialog must support both link and photo sharing
            if (FacebookDialog.canPresentShareDialog(SocialUIHelper.getCurrentActivity().getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG) &&
                FacebookDialog.canPresentShareDialog(SocialUIHelper.getCurrentActivity().getApplicationContext(), FacebookDialog.ShareDialogFeature.PHOTOS))
                info = SharingInfo.ConnectionNotNeeded;
            else
                info = SharingInfo.NotAvailable;
            break;
        case WithoutUI:
            // WithoutUI is reported as NotAvailable, so share() declines it through
            // canShareWithMode.
            info = SharingInfo.NotAvailable;
            break;
        }
        return info;
    }

    /* (non-Javadoc)
     * @see com.caldador.social.SocialAdapter#share(com.caldador.social.SocialPost, com.caldador.social.SocialAdapter.SharingMode)
     */
    @Override
    public void share(SocialPost post, SharingMode mode)
    {
        // An unusable mode makes share return without any listener event.
        if(canShareWithMode(mode))
        {
            switch(mode)
            {
                case WithoutUI:
                    sendPostWithoutUI(post);
                    break;

                case WithUI: // fallthrough
                case UsingApp:
                    sendPostWithUI_Intent(post);
                    break;
            }
        }
    }

    /**
     * Send a post without using Facebook's UI (dialogs, native apps).
     * @param post Post to be sent to social service.
     */
    private void sendPostWithoutUI(SocialPost post)
    {
        Session session = Session.getActiveSession();
        if(session != null)
        {
            // Get permissions list needed for posting without UI
            ArrayList<String> neededPermissions = new ArrayList<String>();
            // Both permissions must be granted; otherwise the post waits for a permission request.
            neededPermissions.add("publish_actions");
            neededPermissions.add("user_photos");
            boolean granted = arePermissionsGranted(neededPermissions);

            // Request new permissions if they haven't been already granted
            if (!granted)
            {
                requestNewPermissions(neededPermissions);
                // Only one deferred post is kept, and a newer one replaces an older one. It is
                // sent from call() on OPENED_TOKEN_UPDATED.
                _deferredPost = post;
            }
            else
            {
                sendPostWithoutUIWorker(post);
            }
        }
    }

    /**
     * Send a post without Facebook's UI (dialogs, native apps) and with needed permissions granted.
     * @param post Post to be sent to social service.
     */
    private void sendPostWithoutUIWorker(SocialPost post)
    {
        Session session = Session.getActiveSession();
        if(session != null)
        {
            if (post.image == null)
            {
                // Create status update request
                Request request = Request.newStatusUpdateRequest(session, post.message, new Request.Callback()
                {
                    @Override
                    public void onCompleted(Response response)
                    {
                        processPostResponse(response, true);
                    }
                });

                // Link fields are optional userInfo entries. userInfo must be non-null when a link
                // is set, and the values must be Strings for the casts.
                if (post.link != null)
                {
                    String pictureUrl = (String) post.userInfo.get("picture");
                    String name = (String) post.userInfo.get("name");
                    String caption = (String) post.userInfo.get("caption");
                    String description = (String) post.userInfo.get("description");
                    Bundle info = request.getParameters();
                    info.putString("link", post.link);
                    if (pictureUrl != null)
                        info.putString("picture", pictureUrl);
                    if (name != null)
                        info.putString("name", name);
                    if (caption != null)
                        info.putString("caption", caption);
                    if (description != null)
                        info.putString("description", description);
                    request.setParameters(info);
                }
                // The tag carries the post so that processPostResponse can report which post
                // finished.
                request.setTag(post);
                request.executeAsync();
            }
            else // post with photo
            {
                // The photo upload has no link field, so the link is appended to the caption after
                // a newline. For example, message "Hi" and link "u" give "Hi\nu"; with no message
                // the caption starts with "\n".
                String message = "";
                if(post.message != null)
                    message += post.message;
                if(post.link != null)
                    message += "\n" + post.link;
                Request request = Request.newUploadPhotoRequest(session, post.image, new Request.Callback()
                {
                    @Override
                    public void onCompleted(Response response)
                    {
                        processPostResponse(response, true);
                    }
                });
                Bundle params = request.getParameters();
                params.putString("message", message);
                request.setParameters(params);
                request.setTag(post);
                request.executeAsync();
            }
        }
    }

    /**
     * Send a post with Facebook's native share dialog.
     * @param post Post to be sent to social service.
     */
    private void sendPostWithUI_Intent(SocialPost post)
    {
        // Registering before presenting lets the dialog's activity result reach onActivityResult.
        addCallbacksHandler();

        FacebookDialog.Builder shareDialog;
        if (post.image == null)
        {
            shareDialog = new FacebookDialog.ShareDialogBuilder(SocialUIHelper.getCurrentActivity());
            if (post.link != null)
            {
                String pictureUrl = (String) post.userInfo.get("picture");
                String name = (String) post.userInfo.get("name");
                String caption = (String) post.userInfo.get("caption");
                String description = (String) post.userInfo.get("description");

                ((ShareDialogBuilder) shareDialog).setLink(post.link);
                if (pictureUrl != null)
                    ((ShareDialogBuilder) shareDialog).setPicture(pictureUrl);
                if (name != null)
                    ((ShareDialogBuilder) shareDialog).setName(name);
                if (caption != null)
                    ((ShareDialogBuilder) shareDialog).setCaption(caption);
                if (description != null)
                    ((ShareDialogBuilder) shareDialog).setDescription(description);
            }
        }
        else // post with photo
        {
            Collection<Bitmap> images = new ArrayList<Bitmap>();
            images.add(post.image);
            // Only the single post image is shared.
            shareDialog = new FacebookDialog.PhotoShareDialogBuilder(SocialUIHelper.getCurrentActivity()).addPhotos(images);
        }

        // Present the dialog and remember the pending call until its result arrives
        PendingCall pc = shareDialog.build().present();
        // When no PendingCall comes back, nothing is tracked and no result event is raised for
        // this post.
        if (pc != null)
        {
            Pair<PendingCall, SocialPost> tmpPair = new Pair<PendingCall, SocialPost>(pc, post);
            // Calls are keyed by request code. An entry with the same code replaces the earlier
            // one.
            _pendingCalls.put(pc.getRequestCode(), tmpPair);
        }
    }

    /**
     * Process response from social service for a post.
     * @param response Response received from social service.
     * @param postingFinished Set to true when post was sent successfully.
     * @return Post response from Facebook, if doesn't have an error.
     */
    private GraphObject processPostResponse(Response response, boolean postingFinished)
    {
        FacebookRequestError error = response.getError();
        if(error != null)
        {
            // End call execution - reporting to event listener
            if(_listener != null)
            {
                SocialPost post = (SocialPost)response.getRequest().getTag();
                // errorResponse here is the Facebook error code as an int.
                _listener.onSendPostError(this, post, error.getErrorCode(), error.getErrorMessage());
            }
            return null;
        }

        // Report success to event listener
        if(postingFinished)
        {
            if(_listener != null)
            {
                SocialPost post = (SocialPost)response.getRequest().getTag();
                // Success carries no response object; the caller gets the GraphObject only from
                // the return value.
                _listener.onSendPostSuccess(this, post, null);
            }
        }

        // Return object from post response
        return response.getGraphObject();
    }

    /**
     * Handle the activity result of a pending native dialog call.
     * @param requestCode Activity request code.
     * @param resultCode Result of activity.
     * @param intent Data returned by activity.
     * @return True if the request code belonged to a pending call.
     */
    private boolean processPendingCallWithID(int requestCode, int resultCode, Intent intent)
    {
        // An unknown request code returns false, so the callback handler stays registered.
        Pair<PendingCall,SocialPost> tmpPair = _pendingCalls.get(requestCode);
        if(tmpPair == null)
            return false;
        if(intent != null)
        {
            // Values captured by the callback below
            final SocialPost tmpPost = tmpPair.second;
            final int tmpResultCode = resultCode;
            FacebookDialog.handleActivityResult(SocialUIHelper.getCurrentActivity(), tmpPair.first, requestCode, intent, new FacebookDialog.Callback()
            {
                @Override
                public void onError(PendingCall pendingCall, Exception error, Bundle data)
                {
                    if(_listener != null)
                        _listener.onSendPostError(SocialAdapterFacebook.this, tmpPost, tmpResultCode, error.getLocalizedMessage());
                }
    
                @Override
                public void onComplete(PendingCall pendingCall, Bundle data)
                {
                    boolean userCanceled;
                    try
                    {
                        String gesture = FacebookDialog.getNativeDialogCompletionGesture(data);
                        // Only the "cancel" gesture counts as failure. Any other gesture, or a
                        // failed lookup, is reported as success.
                        userCanceled = gesture.equals("cancel");
                    }
                    catch (Exception e)
                    {
                        userCanceled = false;
                        Log.d(LOG_TAG, "Error FacebookDialog.getNativeDialogCompletionGesture(data)");
                    }
    
                    if(_listener == null)
                        return;
                    if(userCanceled)
                        _listener.onSendPostError(SocialAdapterFacebook.this, tmpPost, tmpResultCode, "Canceled by user");
                    else
                        _listener.onSendPostSuccess(SocialAdapterFacebook.this, tmpPost, null);
                }
            });
        }
        // handle case of activity crash
        else if(_listener != null)
            _listener.onSendPostError(this, tmpPair.second, resultCode, "Facebook activity crashed");
        // The entry is removed after handling, so a repeated result for the same code returns
        // false.
        _pendingCalls.remove(requestCode);
        return true;
    }


	/**
	 * Method is used to check whether set of given permissions are granted for current FB Session
	 * @param permissions list of string permissions names
	 * @return True if there is an active session and all given permissions are granted
	 */
	private boolean arePermissionsGranted(List<String> permissions)
	{
        Session session = Session.getActiveSession();
        if (session != null)
        {
            for (String permission : permissions)
            {
                if (!session.isPermissionGranted(permission))
                    return false;
            }
            return true;
        }
        return false;
	}

	private void requestNewPermissions(List<String> permissions)
	{
	    Session session = Session.getActiveSession();
	    if (session != null)
	    {
            addCallbacksHandler();
	        NewPermissionsRequest nPermissionsRequest = new NewPermissionsRequest(SocialUIHelper.getCurrentActivity(), permissions).setCallback(this);
	        session.requestNewPublishPermissions(nPermissionsRequest);
	    }
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (data != null)
            FacebookDialog.getNativeDialogCompletionGesture(data.getExtras());

        Session session = Session.getActiveSession();
        if (session != null)
            session.onActivityResult(SocialUIHelper.getCurrentActivity(), requestCode, resultCode, data);

        boolean processed = processPendingCallWithID(requestCode, resultCode, data);
        // The handler is kept for results that are not share dialog calls; login flows release it
        // in call().
        if (processed)
            resetCallbacksHandler();
    }

    @Override
    public void call(Session session, SessionState state, Exception exception)
    {
        // The handler is released only in a final opened or closed state. Intermediate states keep
        // it for upcoming activity results.
        if (session.isOpened() || session.isClosed())
            resetCallbacksHandler();

        if (_listener != null)
        {
            // OPENED_TOKEN_UPDATED also counts as login success, so granting publish permissions
            // triggers onLogInSuccess.
            if (state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED)
            {
                if(_restoringSession)
                    _listener.onSessionRestored(this);
                else
                    _listener.onLogInSuccess(this, state);
            }
            else if (state == SessionState.CLOSED_LOGIN_FAILED)
            {
                // Failures during a restore attempt are not reported to the listener.
                if(!_restoringSession)
                    _listener.onLogInError(this, state, exception.getMessage());
            }
            else if (state == SessionState.CLOSED)
            {
                _listener.onLogOutSuccess(this, state);
            }
        }
        
        // The flag is cleared after any callback, including intermediate states.
        _restoringSession = false;

        // If we waitinig for permissions to post without UI, so we can send the post
        // after new permissions are granted.
        if (state == SessionState.OPENED_TOKEN_UPDATED && _deferredPost != null)
        {
            // sendPostWithoutUI checks the permissions again before sending.
            sendPostWithoutUI(_deferredPost);
            _deferredPost = null;
        }
    }

}
