/*
 * Connects a game to Google Play Games services through a GoogleApiClient and reports each outcome
 * as a code passed to UserWrapper.onActionResult. configDeveloperInfo has to run first: it stores
 * the sign-in error texts, routes activity results back here, builds the client and starts a
 * silent connect. Most actions run on the main thread, check the connection and then call the
 * Games API, with results coming from result callbacks or, for the leaderboard and achievement
 * screens, from onActivityResult. requestAchievements fills a cache that the getters read on the
 * caller's thread and that the progress and unlock calls need. The reset sends an authenticated
 * HTTP POST from an AsyncTask.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginGameServices implements InterfaceUser, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	final static String kPluginVersion = "1.0";
	final static String kSDKVersion = "Unknown";
	final static String TAG = "PluginGameServices";
	
	final static String kNotLoggedInMessage = "Not logged in";
	final static String kAchievementsNotLoadedMessage = "AchievementsNotLoaded";
	
	// Request codes for the UIs that we show with startActivityForResult:
	private static int RC_SIGN_IN = 9001;
    private static int REQUEST_LEADERBOARD        = 9002;
    private static int REQUEST_ACHIEVEMENTS       = 9003;

    /**
     * Result codes this plugin passes to UserWrapper.onActionResult, next to UserWrapper's own
     * login and logout codes.
     */
    private static int kSubmitScoreSucceed        = 100;
    private static int kSubmitScoreFailed         = 101;
    private static int kLeaderboardPresented      = 110;
	private static int kLeaderboardDismissed	  = 111;
	private static int kPresentLeaderboardFailed  = 112;
    private static int kRequestAchievementsSuccess= 200;
    private static int kRequestAchievementsFailed = 201;
    private static int kReportAchievementSucceed  = 210;
    private static int kReportAchievementFailed   = 211;
    private static int kAchievementUnlocked       = 212;
    private static int kAchievementsPresented     = 220;
    private static int kAchievementsDismissed     = 221;
    private static int kPresentAchievementsFailed = 222;
    private static int kResetAchievementsSuccess  = 230;
    private static int kResetAchievementsFailed   = 231;
    
	private boolean _debugMode = false;
	private GoogleApiClient _client = null;
	/**
	 * True while a sign-in resolution started by onConnectionFailed is pending. It makes later
	 * failures return at once, and it is cleared when the RC_SIGN_IN result arrives or when the
	 * resolution cannot start.
	 */
	private boolean _resolvingFailure = false;
	/**
	 * True only for a connect started by login, so that only an explicit login shows sign-in UI.
	 * The first failure clears it, and the silent connect in configDeveloperInfo and the reconnect
	 * after a suspension set it false.
	 */
	private boolean _shouldResolveFailure = false;
	/**
	 * Error texts keyed by the names that onConnectionFailed and
	 * BaseGameUtils.showActivityResultError look up; filled in configDeveloperInfo.
	 */
	private HashMap<String,String> _messages = new HashMap<String,String>();
	/**
	 * Filled by requestAchievements and keyed by achievement id. getAchievement,
	 * achievementSetProgress and achievementUnlock look up entries here. Synchronized, as the
	 * getters run on the caller's thread.
	 */
	private Map<String,AchievementInternal> _achievements = Collections.synchronizedMap(new HashMap<String,AchievementInternal>());
	
	public PluginGameServices(Context context) {
	}
	
	/**
	 * Returns null when the wrapper's context is not an Activity, and logs the case.
	 */
	private Activity getActivity() {
    	Context context = PluginWrapper.getContext();
		if (context instanceof Activity) {
			return (Activity)context;
		}
		
		Log.e(TAG, "Invalid context!");
		return null;
	}
	
	@Override
	public String getSessionID() {
		// Game services give no session id, so this is always null.
		return null;
	}
	
	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		// Forwards the host activity's results to onActivityResult, which finishes sign-in
		// resolution and reports when a screen is dismissed.
		PluginWrapper.addListener(new PluginListener() {

			@Override
			public void onResume() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onDestroy() {
			}

			@Override
			public boolean onActivityResult(int requestCode, int resultCode,
					Intent data) {
				PluginGameServices.this.onActivityResult(requestCode, resultCode, data);
				return true;
			}
		});
		
		String tmpString = null;
		
		// Each text comes from devInfo when it is present, or else from the default; one sign-in
		// text is stored under all three sign-in keys.
		tmpString = devInfo.get("signin_error") != null ? devInfo.get("signin_error") : "There was an issue with sign-in, please try again later.";
		_messages.put("signin_other_error", tmpString);
		_messages.put("signin_failure", tmpString);
		_messages.put("sign_in_failed", tmpString);
		
		tmpString = devInfo.get("app_misconfigured") != null ? devInfo.get("app_misconfigured") : "The application is incorrectly configured. Check that the package name and signing certificate match the client ID created in Developer Console. Also, if the application is not yet published, check that the account you are trying to sign in with is listed as a tester account. See logs for more information.";
		_messages.put("app_misconfigured", tmpString);
		
		tmpString = devInfo.get("license_failed") != null ? devInfo.get("license_failed") : "License check failed.";
		_messages.put("license_failed", tmpString);
		
		final ViewGroup container = (ViewGroup) getActivity().findViewById(android.R.id.content);
		// Popups from the Games API are shown over the first child of the activity's content view.
		final FrameLayout gpgFrame = (FrameLayout) container.getChildAt(0);
		
		_client = new GoogleApiClient.Builder(getActivity())
			.addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES)
            .setViewForPopups(gpgFrame)
            .build();
		
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// A silent connect: if it fails, onConnectionFailed only reports login failed and
				// shows no UI, since the flag is false.
				_shouldResolveFailure = false;
				_client.connect();
			}
		});
	}

	@Override
	public void login() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Depends on _client, which configDeveloperInfo builds. The true flag lets a
				// failed connect launch the sign-in resolution flow.
				_shouldResolveFailure = true;
				_client.connect();
			}
		});
	}

	@Override
	public void logout() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Does nothing, and reports nothing, when not connected; otherwise it signs out
				// first, then disconnects and reports logout success.
				if (!isLogined()) return;
				
				Games.signOut(_client);
		        _client.disconnect();
		        UserWrapper.onActionResult(PluginGameServices.this, UserWrapper.ACTION_RET_LOGOUT_SUCCEED, "");
			}
		});
	}

	@Override
	public boolean isLogined() {
		// False before configDeveloperInfo builds the client, and also while a connect is still in
		// progress.
		return _client != null && _client.isConnected();
	}

	@Override
	public void setDebugMode(boolean debug) {
		_debugMode = debug;
	}
	
	public void submitScore(final JSONObject tmpEventInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!isLogined()) {
					UserWrapper.onActionResult(PluginGameServices.this, kSubmitScoreFailed, kNotLoggedInMessage);
					return;
				}
				
				String leaderboardId = null;
				String score = null;
				try {
					// JSONObject.getString throws when a key is missing, which leaves that
					// variable null; a numeric Score is returned as its text, so 1500 and "1500"
					// both work.
					leaderboardId = tmpEventInfo.getString("LeaderboardId");
					score = tmpEventInfo.getString("Score");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (leaderboardId == null || score == null) {
					UserWrapper.onActionResult(PluginGameServices.this, kSubmitScoreFailed, "Missing LeaderboardId or Score");
					return;
				}
				
				// A Score that is not a whole number is reported as a failure. Success is reported
				// right after the submit call, without waiting for a server result.
				long nScore;
				try {
					nScore = Long.parseLong(score);
				} catch (NumberFormatException e) {
					UserWrapper.onActionResult(PluginGameServices.this, kSubmitScoreFailed, "Invalid Score");
					return;
				}
				
				Games.Leaderboards.submitScore(_client, leaderboardId, nScore);
				UserWrapper.onActionResult(PluginGameServices.this, kSubmitScoreSucceed, "");
			}
		});
	}
	
	public void presentLeaderboard(final JSONObject tmpEventInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!isLogined()) {
					UserWrapper.onActionResult(PluginGameServices.this, kPresentLeaderboardFailed, kNotLoggedInMessage);
					return;
				}
				
				String leaderboardId = null;
				
				try {
					leaderboardId = tmpEventInfo.getString("LeaderboardId");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// A missing LeaderboardId returns with no result code at all, unlike the
				// not-logged-in case.
				if (leaderboardId == null) return;
						
		        Intent intent = Games.Leaderboards.getLeaderboardIntent(_client, leaderboardId);
		        // REQUEST_LEADERBOARD lets onActivityResult report kLeaderboardDismissed when the
		        // screen closes; presented is reported as soon as the screen is launched.
		        getActivity().startActivityForResult(intent, REQUEST_LEADERBOARD);
		        UserWrapper.onActionResult(PluginGameServices.this, kLeaderboardPresented, "");
			}
		});
	}
	
	public void requestAchievements() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (!isLogined()) {
					UserWrapper.onActionResult(PluginGameServices.this, kRequestAchievementsFailed, kNotLoggedInMessage);
					return;
				}
		        
		        // forceReload is false, so the Games API may answer from its local data instead of
		        // the server.
		        Games.Achievements.load(_client, false).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>(){
					@Override
					public void onResult(Achievements.LoadAchievementsResult result) {
						AchievementBuffer buf = result.getAchievements();
						
						// The cache is rebuilt from the buffer even when the status below is not
						// OK, in one step for readers on other threads. It keeps frozen copies, so the
						// buffer is released.
						synchronized (_achievements) {
							// Clearing first means achievements missing from the new result do not
							// stay in the cache.
							_achievements.clear();
							
							int cnt = buf.getCount();
							for (int i=0; i<cnt; i++) {
								// freeze copies the entry out of the buffer, so the cached object
								// stays valid after buf.release below.
								AchievementInternal achievement = new AchievementInternal(buf.get(i).freeze());
								_achievements.put(achievement.getAchievementId(), achievement);
							}
						}
						buf.release();
						
						// The result code comes only from the status, even though the cache was
						// already replaced.
						if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							UserWrapper.onActionResult(PluginGameServices.this, kRequestAchievementsSuccess, "");
						} else {
							UserWrapper.onActionResult(PluginGameServices.this, kRequestAchievementsFailed, "");
						}
					}
		        });
			}
		});
	}
	
	public String getAllAchievements() {
		// Runs on the caller's thread with no main-thread hop; before requestAchievements has
		// filled the cache it returns "[]".
		if (!isLogined() || _achievements == null) {
			return "[]";
		}
		
		JSONArray retArray = new JSONArray();
		// Iterating a synchronizedMap needs a lock on the map itself, or a concurrent rebuild in
		// requestAchievements could throw during iteration.
		synchronized (_achievements) {
			Iterator<Map.Entry<String,AchievementInternal>> iter = _achievements.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String,AchievementInternal> entry = iter.next();
				AchievementInternal achievement = entry.getValue();
				
				JSONObject arObj = createAchievementJSONObject(achievement);
				if (arObj != null) {
					retArray.put(arObj);
				}
			}
		}
		
		if (_debugMode) {
			Log.d(TAG, "getAllAchievements result = " + retArray.toString());
		}
		
		return retArray.toString();
	}

	public String getAchievement(JSONObject tmpEventInfo) {
		if (!isLogined() || _achievements == null) {
			return "{}";
		}
		
		// When AchievementId is missing, getString throws, the id stays "", and the lookup below
		// finds nothing, so "{}" is returned.
		String achievementId = "";
		
		try {
			achievementId = tmpEventInfo.getString("AchievementId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		AchievementInternal achievement = _achievements.get(achievementId);
		
		if (achievement == null) {
			return "{}";
		}
		
		JSONObject arObj = createAchievementJSONObject(achievement);
		String retStr = arObj.toString();
		
		if (_debugMode) {
			Log.d(TAG, "getAchievement result = " + retStr);
		}
		
		return retStr;
	}
	
	public void achievementSetProgress(final JSONObject tmpEventInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {	        
				if (!isLogined()) {
					UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementFailed, kNotLoggedInMessage);
					return;
				}
				
		        // An empty cache means requestAchievements has not filled it yet (or it loaded
		        // none), so the id cannot be checked.
		        if (_achievements.isEmpty()) {
		        	UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementFailed, kAchievementsNotLoadedMessage);
		        	return;
		        }
		        
		        String achievementId = "";
		        double complete = 0.0;
		        double total = 100;
		        
		        try {
					achievementId = tmpEventInfo.getString("AchievementId");
					complete = tmpEventInfo.getDouble("ProgressComplete");
					// ProgressTotal is optional and defaults to 100, so ProgressComplete is read
					// as a percentage unless a total is given.
					if (tmpEventInfo.has("ProgressTotal")) {
						total = tmpEventInfo.getDouble("ProgressTotal");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		        
		        // A missing ProgressComplete leaves complete at 0.0, so it fails here the same way
		        // as an explicit zero.
		        if (achievementId == null || achievementId.isEmpty() || complete == 0.0) {
		        	//report progress must have AchievementId and ProgressComplete
		        	UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementFailed, "");
		        	return;
		        }
		        
		        final AchievementInternal achievement = _achievements.get(achievementId);
		        if (achievement == null) {
		        	UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementFailed, "");
		        	return;
		        }
		        
		        // Scales the fraction to steps out of 10000 and rounds down: complete 25 of total
		        // 100 gives 2500, and 1 of 3 gives 3333.
		        final int steps = (int)Math.floor((complete / total) * 10000);
		        final boolean completedBefore = achievement.getCompleted();
		        
		        // The cached entry is updated before the server answers, so completedBefore must
		        // be read first. The unlocked event below compares the state before and after this
		        // local update.
		        achievement.setSteps(steps);
		        PendingResult<Achievements.UpdateAchievementResult> result = 
                		Games.Achievements.setStepsImmediate(_client, achievementId, steps);
		        
		        result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>(){
					@Override
					public void onResult(Achievements.UpdateAchievementResult result) {
						if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementSucceed, achievement.getAchievementId());
							
							// The unlock event is sent only when the update moves the entry from
							// not completed to completed, and only after the server reports OK.
							if (!completedBefore && achievement.getCompleted()) {
								UserWrapper.onActionResult(PluginGameServices.this, kAchievementUnlocked, achievement.getAchievementId());
							}
						} else {
							UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementFailed, "");
						}
					}
		        });	        
			}
		});
	}
	
	public void achievementUnlock(final JSONObject tmpEventInfo) {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {	        
				if (!isLogined()) {
					UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementFailed, kNotLoggedInMessage);
					return;
				}
				
				String achievementId = "";
				
				try {
					achievementId = tmpEventInfo.getString("AchievementId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
		        if (achievementId == null || achievementId.isEmpty()) {
		        	//report achievement must have AchievementId
		        	UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementFailed, "");
		        	return;
		        }
		        
		        final AchievementInternal achievement = _achievements.get(achievementId);
		        if (achievement == null) {
		        	UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementFailed, "");
		        	return;
		        }
		        
		        final boolean completedBefore = achievement.getCompleted();
		        
		        // As in achievementSetProgress, the cache is changed before the request, so a
		        // repeat unlock of a completed achievement reports success without a second
		        // unlocked event.
		        achievement.unlock();
		        PendingResult<Achievements.UpdateAchievementResult> result = 
                		Games.Achievements.unlockImmediate(_client, achievementId);
		        
		        result.setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>(){
					@Override
					public void onResult(Achievements.UpdateAchievementResult result) {
						if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
							UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementSucceed, achievement.getAchievementId());
							
							if (!completedBefore && achievement.getCompleted()) {
								UserWrapper.onActionResult(PluginGameServices.this, kAchievementUnlocked, achievement.getAchievementId());
							}
						} else {
							UserWrapper.onActionResult(PluginGameServices.this, kReportAchievementFailed, "");
						}
					}
		        });	        
			}
		});
	}
	
	public void resetAchievements() {
		// The login check runs on the caller's thread, and the work then goes to a background task
		// instead of the main thread.
		if (!isLogined()) {
			UserWrapper.onActionResult(PluginGameServices.this, kResetAchievementsFailed, kNotLoggedInMessage);
			return;
		}
		
		// An AsyncTask, because the token fetch and the HTTP POST block and must stay off the main
		// thread; its result codes are sent from that background thread.
		new ResetterTask().execute((Void) null);
	}
	
	public void presentAchievements() {
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {	        
				if (!isLogined()) {
					UserWrapper.onActionResult(PluginGameServices.this, kPresentAchievementsFailed, kNotLoggedInMessage);
					return;
				}
				
		        Intent intent = Games.Achievements.getAchievementsIntent(_client);
		        // REQUEST_ACHIEVEMENTS makes onActivityResult report kAchievementsDismissed when
		        // the screen closes.
		        getActivity().startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
		        UserWrapper.onActionResult(PluginGameServices.this, kAchievementsPresented, "");
			}
		});
	}
	
	/**
	 * Maps a cached achievement to the JSON keys the game reads. On a JSONException it returns the
	 * object filled so far, never null.
	 */
	private JSONObject createAchievementJSONObject(AchievementInternal achievement) {
		JSONObject arObj = new JSONObject();
		try {
			arObj.put("identifier", achievement.getAchievementId());
			arObj.put("title", achievement.getName());
			arObj.put("unachieved_description", achievement.getDescription());
			// The same description fills both the achieved and unachieved fields.
			arObj.put("achieved_description", achievement.getDescription());
			arObj.put("points", achievement.getXpValue());
			arObj.put("completed", achievement.getCompleted());
			// Progress is given as raw step counts, current and total, not as a percentage.
			arObj.put("progressComplete", achievement.getCurrentSteps());
			arObj.put("progressTotal", achievement.getTotalSteps());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return arObj;
	}
	
	private class ResetterTask extends AsyncTask<Void, Void, Void> {

	    @Override
	    protected Void doInBackground(Void... params) {
	        try {
	            // Gets an OAuth token for the signed-in games account with the games scope; the
	            // token is passed as a query parameter of the reset request.
	            String token = GoogleAuthUtil.getToken(getActivity().getApplicationContext(),
	                                                   Games.getCurrentAccountName(_client),
	                                                   "oauth2:" + Games.SCOPE_GAMES.toString());
	            // generate URL to reset the player's achievements
	            String url = "https://www.googleapis.com/games/v1management/achievements/reset?access_token=" + token;

	            // make HTTP POST request
	            HttpPost post = new HttpPost(url);
	            HttpClient client = new DefaultHttpClient();
	            HttpResponse response = client.execute(post);

	            // The response body is always read, logged in debug mode or otherwise consumed,
	            // before the connection manager is shut down.
	            if (_debugMode)
	            	Log.w(TAG, "Reset achievements OK. Response: " + EntityUtils.toString(response.getEntity()));
	            else
	            	EntityUtils.consume(response.getEntity());
	            client.getConnectionManager().shutdown();
	            // Success is reported for any HTTP response; only an exception leads to the failed
	            // code.
	            UserWrapper.onActionResult(PluginGameServices.this, kResetAchievementsSuccess, "");
	        } catch (Exception e) {
	        	if (_debugMode)
	        		Log.e(TAG, "Failed to reset: " + e.getMessage(), e);
	        	// Any exception, from the token fetch, the request or the body read, is reported
	        	// as failed with its message as the text.
	        	UserWrapper.onActionResult(PluginGameServices.this, kResetAchievementsFailed, e.getMessage());
	        }
	        return null;
	    }
	}
	
	/////////////////////////////////////////
	/// Event Handlers
	//////////////////////////////////////////

    // Called whenever the API client fails to connect.
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// While a resolution is pending, a further failure is ignored and no result code is sent
		// until onActivityResult handles RC_SIGN_IN.
		if (_resolvingFailure) {
			// already resolving
	        return;
	    }
		
	    // if sign-in was requested explicitly, launch the sign-in flow
	    if (_shouldResolveFailure) {
	    	// Disable the flag.
	    	_shouldResolveFailure = false;
	        // Flag to indicate being resolving from an error.
	    	_resolvingFailure = true;

	        // Attempt to resolve the connection failure using BaseGameUtils,
	        // showing the configured generic sign-in error message if needed.
	        if (!BaseGameUtils.resolveConnectionFailure(getActivity(),
	                _client, result, RC_SIGN_IN, _messages.get("signin_other_error"))) {
	        	// Failed signin
	        	_resolvingFailure = false;
	        	// The resolution could not start, so the pending flag is cleared here; otherwise
	        	// every later connection failure would be ignored.
	        	UserWrapper.onActionResult(this, UserWrapper.ACTION_RET_LOGIN_FAILED, "");
	        }
	    } else {
        	// Failed signin
	    	UserWrapper.onActionResult(this, UserWrapper.ACTION_RET_LOGIN_FAILED, "");
	    }
		
	}

	// Called whenever the API client successfully connects.
	@Override
	public void onConnected(Bundle connectionHint) {
		// Signed in
    	UserWrapper.onActionResult(PluginGameServices.this, UserWrapper.ACTION_RET_LOGIN_SUCCEED, "");
	}

	// Called whenever the API client is temporarily disconnected.
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects silently, so a failure during this reconnect reports login failed without
		// showing sign-in UI.
		_shouldResolveFailure = false;
		// Attempting to re-connect
		_client.connect();
	}
	
	private void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// The sign-in result always ends the pending resolution; RESULT_OK starts a new connect,
    	// which reports through onConnected or onConnectionFailed.
    	if (requestCode == RC_SIGN_IN) {
    		_resolvingFailure = false;
    		if (resultCode == Activity.RESULT_OK) {
    			// sign-in resolution succeeded, connect again
                _client.connect();
    		} else {
                // Bring up an error dialog to alert the user that sign-in
                // failed, using the configured messages.
                BaseGameUtils.showActivityResultError(getActivity(),
                        requestCode, resultCode, _messages);
                // Failed signin
                UserWrapper.onActionResult(this, UserWrapper.ACTION_RET_LOGIN_FAILED, "");
            }
    	} else if (requestCode == REQUEST_LEADERBOARD) {
    		// Dismissed is reported for any result code from the leaderboard screen.
    		UserWrapper.onActionResult(this, kLeaderboardDismissed, "");
		} else if (requestCode == REQUEST_ACHIEVEMENTS) {
			UserWrapper.onActionResult(this, kAchievementsDismissed, "");
		}
    	
        // Checked for every request code, after any dismissed report, so closing a games screen
        // with this code also disconnects the client and reports logout success.
        if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED){
            // the user probably signed out from the games UI
        	_client.disconnect();
	        UserWrapper.onActionResult(this, UserWrapper.ACTION_RET_LOGOUT_SUCCEED, "");
        }
	}

	@Override
	public String getSDKVersion() {
		return kSDKVersion;
	}

	@Override
	public String getPluginVersion() {
		return kPluginVersion;
	}
}
