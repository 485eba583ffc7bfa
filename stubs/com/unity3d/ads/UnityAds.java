// Stand-in for Unity Ads 2.x's UnityAds (the ad service is not on these machines): with a game id the
// SDK becomes ready on the main looper and then announces each placement it was asked about. Showing a
// placement plays it on a plain video screen (VideoScreen: a solid shape and a Skip button):
// onUnityAdsStart, then onUnityAdsFinish COMPLETED once its length (VIDEO_LENGTH_MS of main-looper
// time) has played, or SKIPPED when the player presses Skip or Back first. In debug mode each event
// sent is logged (tag UnityAds).
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public final class UnityAds {
    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        SHOW_ERROR
    }

    static final long VIDEO_LENGTH_MS = 15000;

    private static IUnityAdsListener sListener;
    private static boolean sReady;
    private static boolean sDebugMode;
    private static final Set<String> sAskedPlacements = new LinkedHashSet<String>();

    public static void initialize(Activity activity, final String gameId, final IUnityAdsListener listener) {
        sListener = listener;
        sReady = false;
        sAskedPlacements.clear();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (gameId == null) {
                    debugLog("onUnityAdsError INVALID_ARGUMENT");
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Game ID is missing");
                } else if (gameId.isEmpty()) {
                    debugLog("onUnityAdsError INITIALIZE_FAILED");
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Game ID is empty");
                } else {
                    sReady = true;
                    for (String placementId : sAskedPlacements) {
                        debugLog("onUnityAdsReady " + placementId);
                        listener.onUnityAdsReady(placementId);
                    }
                    sAskedPlacements.clear();
                }
            }
        });
    }

    public static boolean isReady(String placementId) {
        if (!sReady && placementId != null) {
            sAskedPlacements.add(placementId);
        }
        return sReady && placementId != null;
    }

    public static void show(final Activity activity, final String placementId) {
        final IUnityAdsListener listener = sListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!sReady) {
                    debugLog("onUnityAdsError SHOW_ERROR");
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                    return;
                }
                VideoScreen.play(activity, placementId, listener);
                debugLog("onUnityAdsStart " + placementId);
                listener.onUnityAdsStart(placementId);
            }
        });
    }

    static void debugLog(String event) {
        if (sDebugMode) {
            Log.d("UnityAds", event);
        }
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static String getVersion() {
        return "2.0.0-stand-in";
    }
}
