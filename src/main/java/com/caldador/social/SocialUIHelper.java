/*
 * Holds process-wide references that the social code needs from the UI: the activity to show
 * things on, and handlers that want activity results. getCurrentActivity prefers a non-null answer
 * from an ActivityProvider and falls back to the activity last set. onActivityResult relays one
 * result to every registered handler, so each handler must check the request code itself.
 */
package com.caldador.social;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class SocialUIHelper {
	private static FragmentActivity _currentActivity = null;
	/**
	 * Keyed by service name, so a second handler for one name replaces the first.
	 */
	private static HashMap<String, CallbacksHandler> _callbackHandlers = new HashMap<String, CallbacksHandler>();
    private static ActivityProvider _activityProvider = null;
	
	public static void setCurrentActivity(FragmentActivity activity) {
		_currentActivity = activity;
	}
	
	public static FragmentActivity getCurrentActivity() {
        if(_activityProvider != null) {
            final FragmentActivity activity = _activityProvider.getActivity();
            if(activity != null) {
                return activity;
            }
        }
		return _currentActivity;
	}

    public static void setActivityProvider(ActivityProvider activityProvider) {
        _activityProvider = activityProvider;
    }

    public static ActivityProvider getActivityProvider() {
        return _activityProvider;
    }
	
	public static void addCallbackHandler(CallbacksHandler handler, String serviceName) {
		_callbackHandlers.put(serviceName, handler);
	}
	
    public static void removeCallbackHandler(String serviceName) {
        _callbackHandlers.remove(serviceName);
    }

	public static void onActivityResult (int requestCode, int resultCode, Intent data) {
		for (Map.Entry<String, SocialUIHelper.CallbacksHandler> caller : _callbackHandlers.entrySet()) {
			CallbacksHandler handler = caller.getValue();
			handler.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public interface CallbacksHandler {
		public void onActivityResult (int requestCode, int resultCode, Intent data);
	}

    public interface ActivityProvider {
        FragmentActivity getActivity();
    }
}
