package org.cocos2dx.cpp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Hashtable;

import twitterapi.TwitterApiServer;

/**
 * The app's start under Robolectric, with the engine's part and no more: the game's activity starts,
 * a plug-in is made by class name with the activity as its Context, its methods are called by name,
 * and the results that reach the wrappers are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        // Twitter's API server stand-in, for posts shared through Twitter.
        TwitterApiServer twitter = TwitterApiServer.start();
        System.out.println("Twitter API stand-in at " + twitter.baseUrl());
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The device's identity, which every real device has.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");

        Object ads = PluginWrapper.initPlugin("org.cocos2dx.plugin.PluginAdMob");
        Method showAds = ads.getClass().getMethod("showAds", Hashtable.class, int.class);
        // A banner at the bottom's centre (position 4), preloaded, then presented.
        showAds.invoke(ads, banner("preload"), 4);
        showAds.invoke(ads, banner("present"), 4);
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("PluginAdMob, SDK " + ads.getClass().getMethod("getSDKVersion").invoke(ads));
        for (ShadowLog.LogItem result : ShadowLog.getLogsForTag("AdsWrapper")) {
            System.out.println("AdsWrapper.onAdsResult: " + result.msg);
        }
        twitter.stop();
    }

    private static Hashtable<String, String> banner(String mode) {
        Hashtable<String, String> banner = new Hashtable<String, String>();
        banner.put("AdType", "banner");
        banner.put("AdMode", mode);
        banner.put("AdUnit", "ca-app-pub-0000000000000000/1111111111");
        return banner;
    }
}
