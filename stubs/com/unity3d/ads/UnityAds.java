// Stand-in for Unity Ads 2.x's UnityAds (the ad service is not on these machines): with a game id the
// SDK becomes ready on the main looper and then announces each placement it was asked about; showing
// a placement starts and completes its video (playing it is the device's part).
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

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
                    listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Game ID is missing");
                } else if (gameId.isEmpty()) {
                    listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "Game ID is empty");
                } else {
                    sReady = true;
                    for (String placementId : sAskedPlacements) {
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

    public static void show(Activity activity, final String placementId) {
        final IUnityAdsListener listener = sListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!sReady) {
                    listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
                    return;
                }
                listener.onUnityAdsStart(placementId);
                listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
        });
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static String getVersion() {
        return "2.0.0-stand-in";
    }
}
