/*
 * Bridges the Unity Ads SDK to the plugin ads interface and reports events through
 * AdsWrapper.onAdsResult. The instance itself is the SDK listener passed to UnityAds.initialize in
 * configDeveloperInfo, which therefore has to run before showAds. showAds shows a type that is
 * ready, or in preload mode reports 0 at once or records the type so a later ready or error
 * callback can report for it. The callbacks send 1 on start, 101 then 2 on completion, 2 on skip
 * and 6 on errors that match the pending type. The fields _callReceivedCallbackForType,
 * _lastAdTypeString and _error carry state between showAds and those callbacks.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAds.FinishState;
import com.unity3d.ads.UnityAds.UnityAdsError;

import java.util.Hashtable;

public class PluginUnityAds implements InterfaceAds, IUnityAdsListener {

	static final String kPluginVersion = "2.0";

	private enum AdMode {
		AUTO,
		PRELOAD,
		PRESENT
	}
	
	static final int kAdsCompleted = 101;
	
	/**
	 * Type waiting for a preload answer. Only one is tracked, so a second preload overwrites it.
	 * It is cleared after 0 or 6 is reported for it.
	 */
	private String _callReceivedCallbackForType = null;
	/**
	 * Type from the most recent showAds in any mode; onUnityAdsError reports only when the pending
	 * type equals it.
	 */
	private String _lastAdTypeString = null;
	/**
	 * Sticky error flag. It is set by error callbacks and cleared only when the pending type
	 * becomes ready. While it is set, a showAds whose type is not ready reports 6 at once.
	 */
	private boolean _error = false;

	public PluginUnityAds(Context context) {

	}

	private Activity getActivity() {
		Context context = PluginWrapper.getContext();
		if (context instanceof Activity) {
			return (Activity) context;
		}

		Log.e("PluginUnityAds", "Invalid context!");
		return null;
	}

	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		String appID = devInfo.get("AppID");
		String useTestingModeString = devInfo.get("TestingMode");

		Log.v("PluginUnityAds", "Activity: " + getActivity().toString());
		Log.v("PluginUnityAds", "appID: " + appID);
		
		UnityAds.initialize(getActivity(), appID, this);

		if (useTestingModeString != null) {
			// Boolean.valueOf accepts "true" in any letter case and treats every other string as
			// false. Debug mode is only switched on here, never off.
			Boolean useTestingMode = Boolean.valueOf(useTestingModeString);
			if (useTestingMode == true) {
				setDebugMode(true);
			}
		}
	}

	public void showAds(final Hashtable<String, String> curAdsInfo, int dir) {
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				String type = curAdsInfo.get("AdType");
				AdMode mode = adModeFromString(curAdsInfo.get("AdMode"));

				_lastAdTypeString = type;
				
				// With the sticky error set, a non-ready type gets 6 immediately and skips the
				// mode handling below.
				if (_error && !UnityAds.isReady(type)) {
					AdsWrapper.onAdsResult(PluginUnityAds.this, 6, type);
					return;
				}
				
				switch (mode) {
				case AUTO:
				case PRESENT: {
					// A type that is not ready is neither shown nor recorded as pending, so
					// nothing is reported for it.
					if (UnityAds.isReady(type)) {
						UnityAds.show(getActivity(), type);
					}
					break;
				}
				
            	case PRELOAD:
                {
                	if (UnityAds.isReady(type)) {
                		AdsWrapper.onAdsResult(PluginUnityAds.this, 0, type);
                	} else {
                		_callReceivedCallbackForType = type;
                	}
                	break;
                }
				}
			}
		});
	}

	public void hideAds(Hashtable<String, String> adsInfo) {
		Log.v("PluginUnityAds", "Unity Ads does not support hiding video!");
	}

	public void queryPoints() {
		Log.v("PluginUnityAds", "Unity Ads does not support query points!");
	}

	public void spendPoints(int points) {
		Log.v("PluginUnityAds", "Unity Ads does not support spend points!");
	}

	public void setDebugMode(boolean debug) {
		UnityAds.setDebugMode(debug);
	}

	public String getPluginVersion() {
		return kPluginVersion;
	}

	public String getSDKVersion() {
		return UnityAds.getVersion();
	}
	
	public void onUnityAdsError(UnityAdsError error, String message) {
        _error = true;
        
        Log.v("PluginUnityAds", "Error: " + message);
        if (_callReceivedCallbackForType != null &&
        		_callReceivedCallbackForType.equals(_lastAdTypeString)) {
			AdsWrapper.onAdsResult(PluginUnityAds.this, 6, _lastAdTypeString);
			_callReceivedCallbackForType = null;
        }
	}

	public void onUnityAdsFinish(String type, FinishState state) {
		// Completion sends 101 followed by 2. A skip sends only 2, and an ERROR finish reports 6
		// only for the pending preload type.
		if (state == FinishState.COMPLETED) {
			AdsWrapper.onAdsResult(PluginUnityAds.this, kAdsCompleted, type);
			AdsWrapper.onAdsResult(PluginUnityAds.this, 2, type);
		}
		
		if (state == FinishState.SKIPPED) {
			AdsWrapper.onAdsResult(PluginUnityAds.this, 2, type);
		} else if (state == FinishState.ERROR) {
			if (_callReceivedCallbackForType != null &&
					_callReceivedCallbackForType.equals(type)) {
				_error = true;
				AdsWrapper.onAdsResult(this, 6, type);
				_callReceivedCallbackForType = null;
			}
		}
	}

	public void onUnityAdsReady(String type) {
		// Ready callbacks for types that are not pending are ignored, and they leave the error
		// flag unchanged.
		if (_callReceivedCallbackForType != null &&
				_callReceivedCallbackForType.equals(type)) {
			_error = false;

			AdsWrapper.onAdsResult(PluginUnityAds.this, 0, type);
			
			_callReceivedCallbackForType = null;
		}
	}

	public void onUnityAdsStart(String type) {
		AdsWrapper.onAdsResult(this, 1, type);
	}

	/**
	 * Exact, case-sensitive matching; null or any other string gives AUTO.
	 */
	private AdMode adModeFromString(String modeString) {
		if (modeString != null) {
			if (modeString.equals("auto")) {
				return AdMode.AUTO;
			} else if (modeString.equals("preload")) {
			    return AdMode.PRELOAD;
			} else if (modeString.equals("present")) {
				return AdMode.PRESENT;
			}
		}

		return AdMode.AUTO;
	}
}
