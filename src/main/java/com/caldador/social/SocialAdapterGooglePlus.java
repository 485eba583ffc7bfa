/*
 * Shares posts to Google+ by opening a share intent, and signs in through a GoogleApiClient that
 * uses the Plus API and the login scope. restoreSession creates the client and connects silently,
 * while logIn connects with UI allowed. The connection callbacks read _silentSessionRestore to
 * decide whether to report a restored session or a login, and whether a failure may show a
 * resolution screen. Results from the share box and from the resolution screen come back through
 * onActivityResult. The handler for those results is enabled by addCallbacksHandler before each
 * activity starts and reset once a result arrives.
 */
package com.caldador.social;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;

/**
 * 
 * Class to GooglePlus sharing. 
 * Supports only sharing using the GooglePlus-App UI. 
 * Requires Google Play Services to be installed on the device.
 * 
 */

public class SocialAdapterGooglePlus extends SocialAdapter 
	implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	final private String LOG_TAG = "GOOGLE_PLUS_ADAPTER";
	/**
	 * The request codes tell onActivityResult which activity has returned:
	 * REQUEST_CODE_RESOLVE_ERR marks a connection-resolution screen and REQUEST_CODE_POST marks
	 * the share box. JPEG_QUALITY is the 0–100 compression quality used for the temporary image
	 * file.
	 */
	final private int REQUEST_CODE_RESOLVE_ERR = 2803, REQUEST_CODE_POST = 1005, JPEG_QUALITY = 90;
	public static final String SERVICE_NAME = "GooglePlus"; 
	/**
	 * Holds the post that is open in the share UI so onActivityResult can report it. It is cleared
	 * when the post result arrives.
	 */
	private SocialPost _postInUI;
	/**
	 * True while a connect started by restoreSession is pending. The callbacks use it to choose
	 * between onSessionRestored and onLogInSuccess, and to skip resolution UI on failure.
	 */
	private boolean _silentSessionRestore;
	/**
	 * Created only in restoreSession and reused after that. isLoggedIn, logIn and logOut
	 * dereference it, so restoreSession must run before any of them.
	 */
	private GoogleApiClient _client;

	@Override
	public boolean isServiceAvailable ()
	{
		Activity currentActivity = SocialUIHelper.getCurrentActivity();
		// Any result other than SUCCESS counts as unavailable, for example when Play Services is
		// missing or needs an update.
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(currentActivity.getApplicationContext());
		
		return code == ConnectionResult.SUCCESS;
	}
	
	@Override 
	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	
	@Override
	public void restoreSession ()
	{
		// The client is built once; later restores only reconnect it.
		if(_client == null)
		{
			Activity currentActivity = SocialUIHelper.getCurrentActivity();
			
			_client = new GoogleApiClient.Builder(currentActivity.getApplicationContext())
			    .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN) 
			    .addConnectionCallbacks(this)
			    .addOnConnectionFailedListener(this).build();
		}
		
		// Set before connect so the callbacks treat this attempt as silent.
		_silentSessionRestore = true;
		_client.connect();
	}

	@Override
	public boolean isLoggedIn ()
	{
		return _client.isConnected();
	}

	@Override
	public void logIn ()
	{
		if(!isLoggedIn())
		{
			// Clearing the flag lets a failure that has a resolution show the resolution screen.
			_silentSessionRestore = false;
			_client.connect();
		}
	}

	@Override
	public void logOut ()
	{
		if(isLoggedIn())
		{
			// Dropping the default account makes the next login ask for an account again. The
			// disconnect that follows leaves isLoggedIn false.
			_client.clearDefaultAccountAndReconnect();
			_client.disconnect();
		
			if(_listener != null)
				_listener.onLogOutSuccess(this, null);
		}
	}

	
	@Override
	public SharingInfo getSharingModeInfo(SharingMode mode)
	{
		SharingInfo info;
		
		switch (mode)
		{
			case WithoutUI: info = SharingInfo.NotAvailable; break;
			// Neither UI mode needs a connection, because both go through the share intent and not
			// through the client.
			case WithUI: info = SharingInfo.ConnectionNotNeeded; break;
			case UsingApp: 
				try 
				{
					Activity curAct = SocialUIHelper.getCurrentActivity(); 
					// The lookup is only a presence check; it throws NameNotFoundException when
					// the Google+ app is not installed.
					curAct.getPackageManager().getApplicationInfo("com.google.android.apps.plus", 0);
					info = SharingInfo.ConnectionNotNeeded;
				} 
				catch (PackageManager.NameNotFoundException e) 
				{
					info = SharingInfo.NotAvailable;
				}
				break;
			default: info = SharingInfo.NotAvailable; break;
		}
		
		return info;
	}
	
	@Override
	public void share (SocialPost post, SocialAdapter.SharingMode mode)
	{
		// A mode that canShareWithMode rejects is dropped without notifying the listener.
		if(canShareWithMode(mode))
		{
			switch (mode)
			{
				case WithoutUI: Log.v(LOG_TAG, "GooglePlus adapter doesn't support sharing without UI"); break;
				case WithUI: 
				// WithUI falls through to UsingApp, so both open the same share intent.
				case UsingApp: sendPostWithUI_Intent(post); break;
			}
		}
	}
	
	private void sendPostWithUI_Intent(SocialPost post)
	{
		Intent gpIntent;
		boolean resolved;
		
		// get text
		String message = post.message;
		// When a post has both a link and an image, the link is not set as a content URL, so it is
		// appended to the text instead. For example, message "Hi" with link L and an image gives
		// the text "Hi\nL".
		if(post.link != null && post.image != null)
		{
			message = "";
			if(post.message != null)
				message += post.message;
			if(post.link != null)
				message += "\n" + post.link;
		}
		
		// get link
		final Uri link = post.image == null && post.link != null ? Uri.parse(post.link) : null;
		
		// get image
		Uri imageStream = null;
		// The bitmap is written to a temporary JPEG so the intent can carry it as a stream Uri.
		if(post.image != null)
			imageStream = temporayImageUri(post.image, "gp_temporary_file.jpg", JPEG_QUALITY);
		
		// create intent
		gpIntent = createShareIntent(message, link, imageStream);
		resolved = resolveIntent(gpIntent);
		// If no share activity accepts the intent with an image, it is rebuilt without the image,
		// using the original message and the link as a content URL.
		if(!resolved && imageStream != null)
		{
			// try again with no picture
			gpIntent = createShareIntent(post.message, post.link != null ? Uri.parse(post.link) : null, null);
			resolved = resolveIntent(gpIntent);
		}
		
		if(resolved)
		{
			// Stored before the activity starts so that its result can be matched to this post.
			_postInUI = post;
			
			// Enabled before startActivityForResult so the result reaches onActivityResult, which
			// resets it.
			addCallbacksHandler();
			SocialUIHelper.getCurrentActivity().startActivityForResult(gpIntent, REQUEST_CODE_POST);
		}
		else if(_listener != null)
		{
			_listener.onSendPostError(this, post, null, "Can not resolve sharing intent. Please check if Google+ App is installed");
		}
	}

	@Override
	public void onConnectionFailed (ConnectionResult result)
	{
		// A silent restore never shows UI; its failure just ends there. A log-in whose failure has
		// no resolution reports the error. The flag is reset after every failure.
		if(!_silentSessionRestore)
    {
    	if (result.hasResolution()) 
      {
      	try 
  			{
  				// Enabled before the resolution screen opens; that screen's result returns with
  				// REQUEST_CODE_RESOLVE_ERR.
  				addCallbacksHandler();
  				
    		  result.startResolutionForResult(SocialUIHelper.getCurrentActivity(), REQUEST_CODE_RESOLVE_ERR);
    		} 
  			catch (IntentSender.SendIntentException e) 
  			{
        	if(_listener != null)
        		_listener.onLogInError(this, result.getErrorCode(), e.getMessage());
        }
      } 
      else if(_listener != null)
      	_listener.onLogInError(this, result.getErrorCode(), null);
    } 
		
		_silentSessionRestore = false;
	}

	@Override
	public void onConnected (Bundle result)
	{
		// The listener hears onSessionRestored after restoreSession and onLogInSuccess after
		// logIn. The flag is then reset.
		if(_listener != null)
			if(_silentSessionRestore)
				_listener.onSessionRestored(this);
			else
				_listener.onLogInSuccess(this, null);
		
		_silentSessionRestore = false;
	}

	@Override
	public void onConnectionSuspended (int cause)
	{
		// A suspended connection is reported as a login error with a null code and a null message.
		if(_listener != null)
			_listener.onLogInError(this, null, null);
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
    if (requestCode == REQUEST_CODE_RESOLVE_ERR)
    {
      // After a successful resolution the client connects again. The flag is already false by
      // then, so a new failure may show UI again. Result codes other than OK and CANCELED report
      // nothing.
      if(resultCode == Activity.RESULT_OK)
      	_client.connect();
      else if(resultCode == Activity.RESULT_CANCELED && _listener != null)
      	_listener.onLogInError(this, resultCode, "Canceled by user");
    }
    else if(requestCode == REQUEST_CODE_POST)
    {
    	if(_listener != null)
    	{
	    	if(resultCode == Activity.RESULT_OK)
	    		_listener.onSendPostSuccess(this, _postInUI, null);
	    	else
	    		_listener.onSendPostError(this, _postInUI, resultCode, "Canceled by user");
    	}
    	
    	// The post is cleared even when there is no listener.
    	_postInUI = null;
    }
    
		// Runs for every request code, including codes this adapter did not start.
		resetCallbacksHandler();
	}

  protected boolean resolveIntent(Intent intent)
  {
  	// The intent is accepted if either share activity class resolves; the second class is tried
  	// only when the first fails.
  	return resolveIntent(intent, "com.google.android.gms.plus.sharebox.ShareBoxActivity") ||
  			resolveIntent(intent, "com.google.android.libraries.social.gateway.GatewayActivity");
  }
  
  protected Intent createShareIntent(String message, Uri link, Uri imageStream)
  {
  	// The type is always text/plain. Each part is added only when it is non-null, so a missing
  	// message, link or image is simply left out.
  	PlusShare.Builder builder = new PlusShare.Builder(SocialUIHelper.getCurrentActivity()).setType("text/plain");
  	if(message != null)
  		builder.setText(message);
  	if(link != null)
  		builder.setContentUrl(link);
  	if(imageStream != null)
  		builder.setStream(imageStream);
  	
  	return builder.getIntent();
  }
}
