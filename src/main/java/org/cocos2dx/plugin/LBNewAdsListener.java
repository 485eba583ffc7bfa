package org.cocos2dx.plugin;

import com.apptracker.android.listener.AppModuleListener;

/**
 * Turns module events from the ad SDK into AdsWrapper results, using the module name as the ad
 * identifier. The section ID passed to the base class is null.
 */
public class LBNewAdsListener extends LBAdsListener implements AppModuleListener {
    protected static final int kAdsCompleted = 101;

    public LBNewAdsListener(PluginLeadBolt sender) {
        super(sender, null);
    }

    @Override
    public void onModuleCached(String moduleName) {
        // Caching is reported as result 0, the same code AdMob uses for a loaded ad.
        AdsWrapper.onAdsResult(_sender, 0, moduleName);
    }

    @Override
    public void onModuleClicked(String moduleName) {
        AdsWrapper.onAdsResult(_sender, kAdsClicked, moduleName);
    }

    @Override
    public void onModuleClosed(String moduleName, boolean completed) {
        // A completed close reports result 101 first, then the normal close result 2, so a
        // listener always sees 2 last.
        if (completed) {
            AdsWrapper.onAdsResult(_sender, kAdsCompleted, moduleName);
        }
        AdsWrapper.onAdsResult(_sender, 2, moduleName);
    }

    @Override
    public void onModuleFailed(String moduleName, String reason, boolean network) {
        // The failure reason text is dropped; only the network flag picks between result 5 and
        // result 6.
        if (network) {
            AdsWrapper.onAdsResult(_sender, 5, moduleName);
        } else {
            AdsWrapper.onAdsResult(_sender, 6, moduleName);
        }
    }

    @Override
    public void onModuleLoaded(String moduleName) {
        // Loading here is reported as result 1, which the AdMob listener uses for an opened ad.
        AdsWrapper.onAdsResult(_sender, 1, moduleName);
    }
}
