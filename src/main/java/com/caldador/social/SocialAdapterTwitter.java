/*
 * Posts to Twitter in one of two ways: through twitter4j status updates without UI, or by opening
 * the Twitter app's composer. Login uses OAuth. AsyncGetToken fetches a request token in the
 * background and shows its authorization URL in a WebViewDialogFragment. When a loaded page
 * carries oauth_verifier, AsyncGetAccessToken exchanges that verifier for an access token and
 * secret, and storeSession writes them to the activity's private preferences. restoreSession reads
 * them back, and refreshTwitter rebuilds the Twitter client with or without them. The inner tasks
 * share _twitter, _requestToken and the token fields with the adapter.
 */
package com.caldador.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * 
 * Class to Twitter sharing. 
 * Supports tweeting without UI and through the Twitter app. 
 * 
 */

public class SocialAdapterTwitter extends SocialAdapter
{
	private final String LOG_TAG = "TWITTER_ADAPTER";
	/**
	 * Preference keys under which storeSession and restoreSession keep the access token and its
	 * secret.
	 */
	private final String ACCESS_TOKEN_KEY = "TWITTER_AT";
	private final String ACCESS_TOKEN_SECRET_KEY = "TWITTER_ATS";
	/**
	 * POST_UI_REQUEST_CODE marks the composer result in onActivityResult. JPEG_QUALITY applies
	 * both to the temporary file and to the uploaded image.
	 */
	private final int POST_UI_REQUEST_CODE = 2803, JPEG_QUALITY = 90;
	public static final String SERVICE_NAME = "Twitter"; 

	/**
	 * The consumer fields stay null if the constructor receives a null key or secret;
	 * refreshTwitter passes them on as they are.
	 */
	private String _consumerKey, _consumerSecret, _accessToken, _accessTokenSecret;
	private Twitter _twitter;
	/**
	 * Set by AsyncGetToken and read by AsyncGetAccessToken; it carries the pending OAuth request
	 * between the two tasks.
	 */
	private RequestToken _requestToken;
	private SocialPost _postInUI;
	
	public SocialAdapterTwitter(String consumerKey, String consumerSecret)
	{
		if(consumerKey == null || consumerSecret == null)
			Log.e(LOG_TAG, "Consumer Key or Consumer Secret is not set");
		else
		{
			_consumerKey = consumerKey;
			_consumerSecret = consumerSecret;
		}
	}
	
	@Override
	public boolean isServiceAvailable ()
	{
		// Reports true without any check; the app-based mode is checked in getSharingModeInfo
		// instead.
		return true;
	}

	@Override
	public String getServiceName ()
	{
		return SERVICE_NAME;
	}
	
	@Override
	protected void storeSession()
	{
		 Activity activity = SocialUIHelper.getCurrentActivity();
				
		 // getPreferences is private to the activity, so the session is found again only when the
		 // same activity is current during restoreSession.
		 SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = prefs.edit();
			
		 // A null token means logged out, so both keys are removed rather than stored.
		 if(_accessToken == null)
		 {
			editor.remove(ACCESS_TOKEN_KEY);
		  editor.remove(ACCESS_TOKEN_SECRET_KEY);
		 }
		 else
		 {
			 editor.putString(ACCESS_TOKEN_KEY, _accessToken);
			 editor.putString(ACCESS_TOKEN_SECRET_KEY, _accessTokenSecret);
		 }
					
		 // commit writes synchronously. storeSession is also called from AsyncGetAccessToken on a
		 // worker thread.
		 editor.commit();
	}
	
	@Override
	public void restoreSession ()
	{
		Activity activity = SocialUIHelper.getCurrentActivity();
		
		SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
		_accessToken = prefs.getString(ACCESS_TOKEN_KEY, null);
		_accessTokenSecret = prefs.getString(ACCESS_TOKEN_SECRET_KEY, null);
		
		// The client is rebuilt whether or not the tokens were found, so it matches the restored
		// state.
		refreshTwitter();
		
		// The listener hears nothing unless both the token and the secret were found.
		if(_listener != null && isLoggedIn())
			_listener.onSessionRestored(this);
	}

	@Override
	public boolean isLoggedIn ()
	{
		return _accessToken != null && _accessTokenSecret != null;
	}

	@Override
	public void logIn ()
	{
		if(!isLoggedIn())
		{
			// Fetching the token needs the network, so it runs in an AsyncTask. The outcome
			// reaches the listener later, from the task and the dialog callbacks.
			AsyncGetToken getToken = new AsyncGetToken(this);
			getToken.execute();
		}
	}

	@Override
	public void logOut ()
	{
		if(isLoggedIn())
		{
			// Clearing the fields, persisting them, then rebuilding the client leaves memory,
			// preferences and client all logged out.
			_accessToken = null;
			_accessTokenSecret = null;
			storeSession();
			refreshTwitter();
			
			Activity currentActivity = SocialUIHelper.getCurrentActivity(); 
			CookieSyncManager.createInstance(currentActivity.getApplicationContext());
			// Removes the WebView cookies left by the authorization page.
			CookieManager.getInstance().removeAllCookie();
			
			if(_listener != null)
				_listener.onLogOutSuccess(this, null);
		}
	}

	@Override
	public SharingInfo getSharingModeInfo (SharingMode mode)
	{
		SharingInfo info;
		
		switch (mode)
		{
			case WithoutUI: info = SharingInfo.ConnectionNeeded; break;
			case WithUI: info = SharingInfo.NotAvailable;  break;
			case UsingApp: 
			{
				// Empty text is enough to probe for the composer; a null intent is treated as the
				// app not being installed.
				Intent intent = createShareIntent("", null);
				boolean installed = intent != null;
				info = installed ? SharingInfo.ConnectionNotNeeded : SharingInfo.NotAvailable;
				break;
			}
			default: info = SharingInfo.NotAvailable; break;
		}
		
		return info;
	}

	@Override
	public void share (SocialPost post, SharingMode mode)
	{
		if(canShareWithMode(mode))
		{
			switch (mode)
			{
				case WithoutUI: sendPostWithoutUI(post); break;
				case WithUI: Log.v(LOG_TAG, "Twitter adapter doesn't support sharing with UI"); break;
				case UsingApp: sendPostUsingApp(post); break;
			}
		}
	}
	
	private void sendPostWithoutUI(SocialPost post)
	{
		AsyncUpdateStatus update = new AsyncUpdateStatus(this);
		update.execute(post);
	}
	
	private void sendPostUsingApp(SocialPost post)
	{
		// Uses the same text as a tweet sent without UI.
		String message = getMessageForPost(post);
		
		Intent tweetIntent = createShareIntent(message, post.image);
		if(tweetIntent != null)
		{
			_postInUI = post;
			// Enabled before the composer starts; onActivityResult resets it.
			addCallbacksHandler();
			SocialUIHelper.getCurrentActivity().startActivityForResult(tweetIntent, POST_UI_REQUEST_CODE);
		}
		else if(_listener != null)
			_listener.onSendPostError(this, post, null, "Twitter application is not installed");
	}
	
	private void refreshTwitter()
	{
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(_consumerKey);
		builder.setOAuthConsumerSecret(_consumerSecret);
		Configuration configuration = builder.build();
		
		// Without a token, the client can only start OAuth. With a token, it can post.
		if(!isLoggedIn())
		{
			TwitterFactory factory = new TwitterFactory(configuration);
			_twitter = factory.getInstance();
		}
		else
		{
			AccessToken access = new AccessToken(_accessToken, _accessTokenSecret);
			TwitterFactory factory = new TwitterFactory(configuration);
			_twitter = factory.getInstance(access);
		}
	}
	
	private Intent createShareIntent(String message, Bitmap image)
	{
		return createShareIntent(message, image, "com.twitter.android.composer.ComposerActivity", 
				"tw_temporary_file.jpg", JPEG_QUALITY);
	}

	private String getMessageForPost(SocialPost post)
	{
		// get text
		String message;
		String postMessage = post.message;
		// A short message replaces the full one. For example, message "Long", shortMessage "Short"
		// and link L give "Short\nL"; with no text and no link the result is "".
		if(post.shortMessage != null)
			postMessage = post.shortMessage;
		
		message = "";
		if(postMessage != null)
			message += postMessage;
		if(post.link != null)
			message += "\n" + post.link;
		
		return message;
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if(requestCode == POST_UI_REQUEST_CODE)
    {
			if(_listener != null)
			{
				if(resultCode == Activity.RESULT_OK)
					_listener.onSendPostSuccess(this, _postInUI, null);
				else
					_listener.onSendPostError(this, _postInUI, resultCode, "Canceled by user");
				}
			
			// Cleanup happens only for this request code; other results are ignored.
			_postInUI = null;
			resetCallbacksHandler();
    }
	}

	private class AsyncGetToken extends AsyncTask<Void, Void, String>
	{
		SocialAdapterTwitter _owner;
		TwitterException _exception;
		
		public AsyncGetToken(SocialAdapterTwitter owner)
		{
			_owner = owner;
		}

		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before the background step, and builds a client without a
			// token because logIn starts this task only when logged out.
			refreshTwitter();
		}
		
		@Override
		protected String doInBackground(Void... params)
		{
			String url = null;
			try
			{
				// Stored on the adapter so AsyncGetAccessToken can use the same request.
				_requestToken = _twitter.getOAuthRequestToken();
				url = _requestToken.getAuthorizationURL();
			}
			catch(TwitterException ex)
			{
				Log.e(LOG_TAG, "Can't get request token");
				// The exception is kept and the URL stays null; onPostExecute checks the exception
				// first.
				_exception = ex;
			}
			
			return url;
		}
		
		protected void onPostExecute (String authURL)
		{
			if(_exception != null)
			{
				if(_listener != null)
					_listener.onLogInError(_owner, _exception.getErrorCode(), _exception.getErrorMessage());
			}
			else
			{
				WebViewDialogFragment dialog = new WebViewDialogFragment(authURL);
				dialog.setListener(new WebViewDialogFragment.WebViewDialogListener()
				{
					
					@Override
					public void onPageLoaded (WebViewDialogFragment sender, String url)
					{
						// A page URL carrying oauth_verifier marks a granted authorization. The
						// verifier is read from the query, the dialog closes, and the exchange
						// starts.
						if(url.contains("oauth_verifier"))
						{
							String oauthVerifier = Uri.parse(url).getQueryParameter("oauth_verifier");
							
							sender.dismiss();
							AsyncGetAccessToken getToken = new AsyncGetAccessToken(_owner);
							getToken.execute(oauthVerifier);
						}
					}
					
					@Override
					public void onPageStarted (WebViewDialogFragment sender, String url)
					{
						// Any starting URL that contains "denied" or "error" ends the login with
						// code 0.
						if(url.contains("denied") || url.contains("error"))
						{
							if(_listener != null)
								_listener.onLogInError(_owner, 0, "Unknown error");
							sender.dismiss();
						}
					}
					
					@Override
					public void onError (WebViewDialogFragment sender, int errorCode, String description, String failingUrl)
					{
						if(_listener != null)
							_listener.onLogInError(_owner, errorCode, description);
						sender.dismiss();
					}
					
					@Override
					public void onCancel (WebViewDialogFragment sender)
					{
						// A cancelled dialog is reported with code 0.
						if(_listener != null)
							_listener.onLogInError(_owner, 0, "Canceled by user");
					}
				});
				dialog.show(SocialUIHelper.getCurrentActivity().getSupportFragmentManager(), "tw_auth");
			}
		}
	}
	
	private class AsyncGetAccessToken extends AsyncTask<String, Void, TwitterException>
	{
		SocialAdapterTwitter _owner;
		
		public AsyncGetAccessToken(SocialAdapterTwitter owner)
		{
			_owner = owner;
		}

		protected TwitterException doInBackground(String... oauthVerifiers)
		{
			try
			{
				// Only the first verifier is used.
				String oauthVerifier = oauthVerifiers[0];
				AccessToken access = _twitter.getOAuthAccessToken(_requestToken, oauthVerifier);
				// These fields change only when the exchange succeeds, so a failure leaves
				// isLoggedIn false.
				_accessToken = access.getToken();
				_accessTokenSecret = access.getTokenSecret();
				storeSession();
				
				return null;
			}
			catch(TwitterException ex)
			{
				return ex;
			}
		}
		
		@Override
		protected void onPostExecute (TwitterException result)
		{
			// A null result means the exchange succeeded.
			if(_listener != null)
				if(result == null)
					_listener.onLogInSuccess(_owner, null);
				else
					_listener.onLogInError(_owner, result.getErrorCode(), result.getErrorMessage());
		}
	}
	
	private class AsyncUpdateStatus extends AsyncTask<SocialPost, Void, TwitterException>
	{
		SocialPost _post;
		SocialAdapterTwitter _owner;
		
		public AsyncUpdateStatus(SocialAdapterTwitter owner)
		{
			_owner = owner;
		}
		
		@Override
		protected TwitterException doInBackground(SocialPost... posts)
		{
			_post = posts[0];
			// Builds the same text as the app path, on the worker thread.
			String message = getMessageForPost(_post);
			
			StatusUpdate update = new StatusUpdate(message);
			
			if(_post.image != null)
			{
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// The image is compressed to JPEG in memory and attached as media named "picture".
				_post.image.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, stream);
				InputStream sbs = new ByteArrayInputStream(stream.toByteArray());
				update.setMedia("picture", sbs);
			}
			
			try
			{
				_twitter.updateStatus(update);
				return null;
			}
			catch(TwitterException ex)
			{
				return ex;
			}
		}
		
		@Override
		protected void onPostExecute (TwitterException result)
		{
			if(_listener != null)
			{
				// A null result means the tweet was posted. Otherwise the listener gets
				// twitter4j's error code and message for the same post.
				if(result == null)
					_listener.onSendPostSuccess(_owner, _post, null);
				else
					_listener.onSendPostError(_owner, _post, result.getErrorCode(), result.getErrorMessage());
			}
		}
	}
}
