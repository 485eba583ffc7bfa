/*
 * Receives AdMob banner and interstitial events and forwards them to AdsWrapper.onAdsResult,
 * tagged with the owning PluginAdMob and the ad unit. PluginAdMob makes one container per banner
 * ad unit, which holds that unit's AdView and layout, and one per interstitial load, where adView
 * is null. PluginAdMob sets the two flags before each load, and each flag is cleared after it
 * fires once. The results sent are 0 on load, 1 on open, 2 on close, 5 or 6 on failure and 100
 * when the user leaves the app.
 */
package org.cocos2dx.plugin;

import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AMAdViewContainer extends AdListener {
    public AdView adView;
    /**
     * One-shot flag: while true, the next successful load reports result 0. It is set to true in
     * the constructor, but PluginAdMob overwrites it before every load.
     */
    public boolean doReceivedCallback;
    /**
     * One-shot flag: while true, the next successful load asks the sender to show its
     * interstitial.
     */
    public boolean callbackOnInterstitialLoaded;
    /**
     * Layout computed by PluginAdMob at load time and reused when a preloaded banner is later
     * presented.
     */
    public FrameLayout.LayoutParams layoutParams;

    final static int kAdsClicked = 100;

    private PluginAdMob sender;
    private String adUnit;

    public AMAdViewContainer(AdView adView, PluginAdMob sender, String adUnit) {
        this.adView = adView;
        this.sender = sender;
        this.adUnit = adUnit;
        doReceivedCallback = true;
    }

    @Override
    public void onAdLoaded() {
        // Clearing the flag means later automatic banner refreshes on the same AdView do not
        // report another load result.
        if (doReceivedCallback) {
            AdsWrapper.onAdsResult(sender, 0, adUnit);
            doReceivedCallback = false;
        }
        if (callbackOnInterstitialLoaded) {
            sender.onInterstitialLoaded();
            callbackOnInterstitialLoaded = false;
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.d("PluginAdMob", "onAdFailedToLoad " + errorCode);
        // Error code 2 (network error) maps to result 5 and every other code maps to 6. These are
        // the same results the other ad listener sends for network and non-network failures.
        if (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR) {
            AdsWrapper.onAdsResult(sender, 5, adUnit);
        } else {
            AdsWrapper.onAdsResult(sender, 6, adUnit);
        }
    }

    @Override
    public void onAdOpened() {
        AdsWrapper.onAdsResult(sender, 1, adUnit);
    }

    @Override
    public void onAdClosed() {
        AdsWrapper.onAdsResult(sender, 2, adUnit);
    }

    @Override
    public void onAdLeftApplication() {
        AdsWrapper.onAdsResult(sender, kAdsClicked, adUnit);
    }
}
