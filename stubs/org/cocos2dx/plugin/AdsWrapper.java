// Stand-in for cocos2d-x plugin-x's AdsWrapper, which hands an ads plug-in's results to the engine's
// native listener: here the result is logged (tag AdsWrapper) for the host to read.
package org.cocos2dx.plugin;

import android.util.Log;

public class AdsWrapper {
    public static void onAdsResult(InterfaceAds adapter, int code, String msg) {
        Log.i("AdsWrapper", adapter.getClass().getSimpleName() + " " + code + " " + msg);
    }
}
