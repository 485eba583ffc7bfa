/*
 * Sends analytics calls from the plugin interface to a Google Analytics tracker. startSession
 * takes the shared GoogleAnalytics instance for the wrapper's context and creates a tracker for
 * the given key. logError and logEvent then build exception, screen view, timing or plain event
 * hits and send them through that tracker. Calls the tracker cannot serve only write a verbose log
 * line, and only in debug mode. stopSession clears the tracker but keeps ga, so dispatch and
 * setDispatchInterval still reach it after a session ends.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Hashtable;
import java.util.Map;

/**
 * Analytics plugin that forwards everything to one Google Analytics tracker. Logging calls outside
 * a session (before startSession or after stopSession) are dropped. startSession must run before
 * the dispatch methods, which use ga.
 */
public class PluginGAnalytics implements InterfaceAnalytics {
	final String kSDKVersion = "3.02"; 
	final String kPluginVersion = "1.0";

	final String kTrackerName = "mainTracker";
	
	final String kDefaultEventCategory = "default_category";
	
	final String kEventCategoryKey = "category";
	final String kEventLabelKey = "label";
	final String kEventValueKey = "value";
	final String kEventIsScreenKey = "is_screen";
	final String kEventIsTimingKey = "is_timing";
	
	/**
	 * Checked only when logEvent gets no parameter map; with a map the id is used unchanged and
	 * the map's is_screen flag decides.
	 */
	final String kEventScreenPrefix = "[screen]";
	
	private GoogleAnalytics ga = null;
	private Tracker tracker = null;
	/**
	 * Gates nothing but the verbose notes of the unsupported methods; hits are sent either way.
	 */
	private boolean debugMode = false;
	
    public PluginGAnalytics(Context context) {
    }

	@Override
	public void startSession(String key) {
		ga = GoogleAnalytics.getInstance(PluginWrapper.getContext());
		
        // Each startSession call replaces the tracker with a new one for the new key, so only the
        // latest key receives hits.
        tracker = ga.newTracker(key);
	}

	@Override
	public void stopSession() {
		// Only the tracker is dropped, which makes the logging methods return early; ga stays set.
		tracker = null;
	}

	@Override
	public void setSessionContinueMillis(int millis) {
		if (debugMode) {
			Log.v("PluginGAnalytics", "setSessionContinueMillis is not available");
		}
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
		if (debugMode) {
			Log.v("PluginGAnalytics", "setCaptureUncaughtException is not available");
		}
	}

	@Override
	public void setDebugMode(boolean isDebugMode) {
		debugMode = isDebugMode;
	}

	@Override
	public void logError(String errorId, String message) {
		if (tracker == null) {
			return;
		}
		// For example, errorId "42" and message "boom" give the description "Error #42 :boom".
		String descr = String.format("Error #%s :%s", errorId, message);
		// Always reported as non-fatal, whatever the error is.
		Map<String, String> event = new HitBuilders.ExceptionBuilder().setDescription(descr).setFatal(false).build();
		tracker.send(event);
	}

	@Override
	public void logEvent(String eventId) {
		// Passing null makes the other overload fill in defaults, including the screen prefix
		// check.
		logEvent(eventId, null);
	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		if (tracker == null) {
			return;
		}
		String eventCategory;
		String eventLabel;
		long eventValue;
		String eventAction;
		String strValue;
		
		// Defaults apply only when no map is given; a caller's map is used as it is, and a missing
		// category stays null.
		if (paramMap == null) {
			paramMap = new Hashtable<String, String>();
			if (eventId.startsWith(kEventScreenPrefix)) {
				paramMap.put(kEventIsScreenKey, "true");
				// For example, "[screen]Menu" becomes the screen name "Menu"; any id without the
				// prefix becomes a plain event in default_category.
				eventId = eventId.substring(kEventScreenPrefix.length());
			}
			else {
				paramMap.put(kEventCategoryKey, kDefaultEventCategory);
			}
		}
		
		Map<String, String> event;
		// Boolean.parseBoolean accepts "true" in any letter case, and any other value counts as
		// false; the screen flag wins when both flags are set.
		String isScreenView = paramMap.get(kEventIsScreenKey);
		String isTiming = paramMap.get(kEventIsTimingKey);
		
		if (isScreenView != null && Boolean.parseBoolean(isScreenView)) {
			// The screen name stays on the tracker, so later hits from this tracker also carry it.
			tracker.setScreenName(eventId);
            event = new HitBuilders.ScreenViewBuilder().build();
		}
		else if (isTiming != null && Boolean.parseBoolean(isTiming)) {
			eventCategory = paramMap.get(kEventCategoryKey);
			eventLabel = paramMap.get(kEventLabelKey);
			strValue = paramMap.get(kEventValueKey);
			// A missing value gives 0, but a non-integer string such as "1.5" makes Long.parseLong
			// throw NumberFormatException out of logEvent.
			eventValue = strValue != null ? Long.parseLong(strValue) : 0;
			// The event id becomes the timing variable name, and the value is taken as the timing.
			event = new HitBuilders.TimingBuilder()
	            .setCategory(eventCategory)
	            .setVariable(eventId)
	            .setValue(eventValue)
	            .setLabel(eventLabel)
	            .build();
		}
		else {
			eventCategory = paramMap.get(kEventCategoryKey);
			// In a plain event the id is the action; category and label come straight from the map
			// and may be null.
			eventAction = eventId;
			eventLabel = paramMap.get(kEventLabelKey);
			strValue = paramMap.get(kEventValueKey);
			eventValue = strValue != null ? Long.parseLong(strValue) : 0;
			// Build an Event.
			event = new HitBuilders.EventBuilder()
			    .setCategory(eventCategory)
			    .setAction(eventAction)
			    .setLabel(eventLabel)
			    .setValue(eventValue)
			    .build();
		}

		tracker.send(event);
	}

	@Override
	public void logTimedEventBegin(String eventId) {
		if (debugMode) {
			Log.v("PluginGAnalytics", "logTimedEventBegin is not available");
		}
	}

	@Override
	public void logTimedEventEnd(String eventId) {
		if (debugMode) {
			Log.v("PluginGAnalytics", "logTimedEventEnd is not available");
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
	
	public void setDispatchInterval(int interval) {
		ga.setLocalDispatchPeriod(interval);
	}
	
	public void dispatch() {
		ga.dispatchLocalHits();
	}
}
