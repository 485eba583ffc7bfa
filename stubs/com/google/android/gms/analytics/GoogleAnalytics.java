// Stand-in for Google Analytics' GoogleAnalytics (the collection server is not on these machines): one
// instance per application, holding the queue of hits; a dispatch hands each hit on by logging it
// (tag GoogleAnalytics), one line a hit with its parameters, and empties the queue. A local dispatch
// period above 0 dispatches the queue every that many seconds on the main looper; 0 or less, as at the
// start, leaves dispatch to dispatchLocalHits.
package com.google.android.gms.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance;

    private final Context application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable periodicDispatch = new Runnable() {
        @Override
        public void run() {
            dispatchLocalHits();
            handler.postDelayed(this, dispatchPeriod * 1000L);
        }
    };
    private int dispatchPeriod;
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
        handler.removeCallbacks(periodicDispatch);
        if (dispatchPeriod > 0) {
            handler.postDelayed(periodicDispatch, dispatchPeriod * 1000L);
        }
    }

    public void dispatchLocalHits() {
        for (Map<String, String> hit : queue) {
            Log.i("GoogleAnalytics", "hit " + new TreeMap<String, String>(hit));
        }
        queue.clear();
    }
}
