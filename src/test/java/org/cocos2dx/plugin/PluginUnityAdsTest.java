/*
 * Checks the PluginUnityAds plugin under Robolectric by calling configDeveloperInfo and showAds in
 * set orders, then comparing the lines it reports to AdsWrapper, each a code and the ad type, in
 * arrival order. Each test starts from Engine.launch with a fresh plugin. Where later reports
 * depend on elapsed time, main-looper time is advanced by hand.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Engine.idle;
import static org.cocos2dx.plugin.Engine.info;
import static org.cocos2dx.plugin.Engine.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginUnityAdsTest {
    private InterfaceAds ads;

    @Before
    public void setUp() throws Exception {
        Engine.launch();
        ads = Engine.plugin("PluginUnityAds");
    }

    @Test
    public void preloadBeforeReadinessGivesZeroOnceReadyAndAutoPlaysTheVideo() {
        // The preload is sent before any AppID is set, and its 0 line appears only after the
        // config that follows has been idled.
        ads.showAds(info("AdType", "video", "AdMode", "preload"), 0);
        ads.configDeveloperInfo(info("AppID", "1234567", "TestingMode", "true"));
        idle();
        assertEquals(Arrays.asList("0 video"), results("AdsWrapper"));

        ads.showAds(info("AdType", "video", "AdMode", "auto"), 0);
        idle();
        assertEquals(Arrays.asList("0 video", "1 video"), results("AdsWrapper"));
        // Fifteen seconds of main-looper time must pass before the auto-played video's 101 and 2
        // lines arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(Arrays.asList("0 video", "1 video", "101 video", "2 video"), results("AdsWrapper"));
        assertFalse(ShadowLog.getLogsForTag("UnityAds").isEmpty());
    }

    @Test
    public void skippedVideoGivesTwoWithoutCompletion() {
        ads.configDeveloperInfo(info("AppID", "1234567"));
        idle();
        ads.showAds(info("AdType", "video", "AdMode", "present"), 0);
        idle();
        // Back on the shown dialog ends the video early, so no 101 line comes between 1 and 2.
        ShadowDialog.getLatestDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));

        assertEquals(Arrays.asList("1 video", "2 video"), results("AdsWrapper"));
    }

    @Test
    public void withoutAppIdEveryShowFails() {
        // With no AppID at all, both the preload and the auto show report 6.
        ads.configDeveloperInfo(info());
        ads.showAds(info("AdType", "video", "AdMode", "preload"), 0);
        idle();
        ads.showAds(info("AdType", "video", "AdMode", "auto"), 0);
        idle();

        assertEquals(Arrays.asList("6 video", "6 video"), results("AdsWrapper"));
    }

    @Test
    public void afterAFailedStartAdsThatBecomeReadyAreShown() {
        // An empty AppID is set first and a valid one after it, yet the later preload and auto
        // show still report 0 and 1.
        ads.configDeveloperInfo(info("AppID", ""));
        idle();
        ads.configDeveloperInfo(info("AppID", "1234567"));
        idle();
        ads.showAds(info("AdType", "video", "AdMode", "preload"), 0);
        ads.showAds(info("AdType", "video", "AdMode", "auto"), 0);
        idle();

        assertEquals(Arrays.asList("0 video", "1 video"), results("AdsWrapper"));
    }
}
