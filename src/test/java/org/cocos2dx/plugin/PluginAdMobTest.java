/*
 * Drives the PluginAdMob plug-in through the InterfaceAds calls the engine makes, passing
 * key-value Hashtables built by Engine.info. It checks both what lands in the activity's content
 * frame and the result codes logged under the AdsWrapper tag. Each test gets a fresh activity and
 * plug-in from setUp. Each test also calls idle() after showAds or hideAds, because the checks
 * need whatever the plug-in posted to the main looper to have run. Several tests chain the modes
 * auto, preload and present, so later assertions depend on the state that earlier calls left.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Engine.idle;
import static org.cocos2dx.plugin.Engine.info;
import static org.cocos2dx.plugin.Engine.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PluginAdMobTest {
    /**
     * Every request passes this ad unit, and each result carries it after the code, so expected
     * entries read as code, space, unit.
     */
    private static final String UNIT = "ca-app-pub-0000000000000000/1111111111";
    private AppActivity activity;
    private InterfaceAds ads;

    @Before
    public void setUp() throws Exception {
        activity = Engine.launch();
        ads = Engine.plugin("PluginAdMob");
    }

    /**
     * The frame's child count is the number of banners currently shown, because banners are added
     * directly into it.
     */
    private FrameLayout frame() {
        return (FrameLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void autoBannerLandsAtItsPositionWithoutResultAndReloadReusesItsView() {
        // Margins arrive as strings. With position 5, MarginBottom 12 and MarginLeft 3 give
        // LEFT|BOTTOM gravity with those margins; position 1 in the second call gives
        // CENTER_HORIZONTAL|TOP.
        ads.showAds(info("AdType", "banner", "AdMode", "auto", "AdUnit", UNIT, "MarginBottom", "12", "MarginLeft", "3"), 5);
        idle();

        assertEquals(1, frame().getChildCount());
        AdView banner = (AdView) frame().getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getLayoutParams();
        assertEquals(Gravity.LEFT | Gravity.BOTTOM, params.gravity);
        assertEquals(12, params.bottomMargin);
        assertEquals(3, params.leftMargin);
        // The pivot sits at the bottom-left corner (x 0, y equal to the layout height), matching
        // the LEFT|BOTTOM placement.
        assertEquals(0f, banner.getPivotX(), 0);
        assertEquals(params.height, banner.getPivotY(), 0);
        // An auto banner logs no result at all, unlike a preloaded one.
        assertEquals(Collections.emptyList(), results("AdsWrapper"));

        ads.showAds(info("AdType", "banner", "AdMode", "auto", "AdUnit", UNIT), 1);
        idle();
        assertEquals(1, frame().getChildCount());
        // Reloading the same unit reuses the existing AdView and only moves it; it never adds a
        // second child.
        assertSame(banner, frame().getChildAt(0));
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
    }

    @Test
    public void bannerSizeFitsTheRequestedWidthAndHeight() {
        float density = activity.getResources().getDisplayMetrics().density;
        // The request asks for 310x260 dp in pixels, and the expected layout is 300x250 dp, so the
        // chosen size fits inside the request. With no AdMode given, the banner is still shown,
        // centred.
        ads.showAds(info("AdType", "banner", "AdUnit", UNIT, "Width", String.valueOf((int) (310 * density)), "Height", String.valueOf((int) (260 * density))), 0);
        idle();

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame().getChildAt(0).getLayoutParams();
        assertEquals(Math.round(300 * density), params.width);
        assertEquals(Math.round(250 * density), params.height);
        assertEquals(Gravity.CENTER, params.gravity);
    }

    @Test
    public void preloadedBannerSendsZeroOnceAndShowsOnPresent() {
        ads.showAds(info("AdType", "banner", "AdMode", "preload", "AdUnit", UNIT), 4);
        idle();
        // Preload adds nothing to the frame yet, but logs code 0 with the unit.
        assertEquals(0, frame().getChildCount());
        assertEquals(Arrays.asList("0 " + UNIT), results("AdsWrapper"));

        ads.showAds(info("AdType", "banner", "AdMode", "present", "AdUnit", UNIT), 4);
        idle();
        assertEquals(1, frame().getChildCount());
        // Presenting the preloaded banner adds it without logging a second 0.
        assertEquals(Arrays.asList("0 " + UNIT), results("AdsWrapper"));
    }

    @Test
    public void interstitialShowsOnceLoadedInAutoAndOnPresentAfterPreload() {
        ads.showAds(info("AdType", "interstitial", "AdMode", "auto", "AdUnit", UNIT), 0);
        idle();
        // Pressing back on the interstitial's dialog is what adds code 2 after the 1.
        ShadowDialog.getLatestDialog().onBackPressed();
        idle();
        assertEquals(Arrays.asList("1 " + UNIT, "2 " + UNIT), results("AdsWrapper"));

        ads.showAds(info("AdType", "interstitial", "AdMode", "preload", "AdUnit", UNIT), 0);
        idle();
        assertEquals(Arrays.asList("1 " + UNIT, "2 " + UNIT, "0 " + UNIT), results("AdsWrapper"));
        ads.showAds(info("AdType", "interstitial", "AdMode", "present", "AdUnit", UNIT), 0);
        // Of these two presents, only one logs a 1 after the preload's 0; the other adds nothing.
        ads.showAds(info("AdType", "interstitial", "AdMode", "present", "AdUnit", UNIT), 0);
        idle();
        assertEquals(Arrays.asList("1 " + UNIT, "2 " + UNIT, "0 " + UNIT, "1 " + UNIT), results("AdsWrapper"));
    }

    /**
     * The screen a tapped banner opens is the latest dialog. Its first content child holds the ad
     * text, and its second child is the close control.
     */
    private ViewGroup adScreen() {
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void tappedTestBannerOpensTheAdScreenWhoseAdLeavesTheAppAndWhoseCloseClosesIt() {
        // Debug mode makes the banner a test ad whose text is "Test Ad".
        ads.setDebugMode(true);
        ads.showAds(info("AdType", "banner", "AdUnit", UNIT), 0);
        idle();
        AdView banner = (AdView) frame().getChildAt(0);
        assertEquals("Test Ad", banner.getText().toString());
        banner.performClick();
        TextView ad = (TextView) adScreen().getChildAt(0);
        assertEquals("Test Ad", ad.getText().toString());
        ad.performClick();
        adScreen().getChildAt(1).performClick();
        idle();

        // The banner tap gives 1, the tap on the ad inside gives 100, and the close gives 2.
        assertEquals(Arrays.asList("1 " + UNIT, "100 " + UNIT, "2 " + UNIT), results("AdsWrapper"));
    }

    @Test
    @Config(qualifiers = "w300dp")
    public void bannerTooWideForTheScreenGivesSix() {
        ads.showAds(info("AdType", "banner", "AdUnit", UNIT, "Width", "200"), 0);
        idle();
        assertEquals(Arrays.asList("6 " + UNIT), results("AdsWrapper"));
    }

    @Test
    public void hiddenBannerIsRemovedAndALaterPresentFindsNothing() {
        ads.showAds(info("AdType", "banner", "AdMode", "auto", "AdUnit", UNIT), 0);
        // hideAds is called before idle() lets the show run, and the frame still ends up empty.
        ads.hideAds(info("AdType", "banner", "AdUnit", UNIT));
        idle();
        assertEquals(0, frame().getChildCount());

        ads.showAds(info("AdType", "banner", "AdMode", "present", "AdUnit", UNIT), 0);
        idle();
        // A hidden banner stays gone: present neither re-adds it nor logs a result.
        assertEquals(0, frame().getChildCount());
        assertEquals(Collections.emptyList(), results("AdsWrapper"));
    }

    @Test
    public void emptyAdUnitGivesSix() {
        // The message after the code is the empty unit itself, which leaves "6 " with a trailing
        // space.
        ads.showAds(info("AdType", "interstitial", "AdMode", "preload", "AdUnit", ""), 0);
        idle();
        assertEquals(Arrays.asList("6 "), results("AdsWrapper"));
    }
}
