// Stand-in for Google Analytics' GoogleAnalytics (the collection server is not on these machines): one
// instance per application, holding the queue of hits; a dispatch hands each hit on by logging it
// (tag GoogleAnalytics), one line a hit with its parameters, and empties the queue.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context application;
    private int dispatchPeriod = 1800;
    final List<Map<String, String>> queue = new ArrayList<Map<String, String>>();

    private GoogleAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.application != application) {
            sInstance = new GoogleAnalytics(application);
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void setLocalDispatchPeriod(int dispatchPeriodInSeconds) {
        dispatchPeriod = dispatchPeriodInSeconds;
    }

    public void dispatchLocalHits() {
        for (Map<String, String> hit : queue) {
            Log.i("GoogleAnalytics", "hit " + new TreeMap<String, String>(hit));
        }
        queue.clear();
    }
}
