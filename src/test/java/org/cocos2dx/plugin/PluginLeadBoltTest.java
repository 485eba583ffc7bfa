/*
 * Tests the PluginLeadBolt ad plug-in, which handles ad modules by placement and logs results
 * under AdsWrapper with the placement after each code. The API key comes from configDeveloperInfo
 * before showAds. The module appears in its own activity, which the test builds from the intent
 * the plug-in started.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Engine.idle;
import static org.cocos2dx.plugin.Engine.info;
import static org.cocos2dx.plugin.Engine.results;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.apptracker.android.track.AppModuleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginLeadBoltTest {
    private InterfaceAds ads;

    @Before
    public void setUp() throws Exception {
        Engine.launch();
        ads = Engine.plugin("PluginLeadBolt");
    }

    @Test
    public void modulesShowCacheAndCloseInASession() {
        ads.configDeveloperInfo(info("ApiKey", "lb-key"));
        // auto on inapp logs 1, preload on menu logs 0, and hideAds with no keys then adds 2 for
        // inapp.
        ads.showAds(info("Placement", "inapp", "AdMode", "auto"), 0);
        ads.showAds(info("Placement", "menu", "AdMode", "preload"), 0);
        idle();
        ads.hideAds(info());
        idle();

        assertEquals(Arrays.asList("1 inapp", "0 menu", "2 inapp"), results("AdsWrapper"));
    }

    @Test
    public void moduleTappedAndClosedAfterItsLengthGivesHundredThenCompleted() {
        ads.configDeveloperInfo(info("ApiKey", "lb-key"));
        ads.showAds(info("Placement", "inapp", "AdMode", "present"), 0);
        idle();
        Intent module = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric only records started activities, so the module screen is built from the
        // recorded intent in order to drive its views.
        Activity screen = Robolectric.buildActivity(AppModuleActivity.class, module).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The first child is the ad, whose tap gives 100. Closing through the second child after
        // 15 seconds of looper time adds 101 before 2.
        layout.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        layout.getChildAt(1).performClick();
        idle();

        assertEquals(Arrays.asList("1 inapp", "100 inapp", "101 inapp", "2 inapp"), results("AdsWrapper"));
    }

    @Test
    public void withoutNetworkModulesFailForTheNetwork() {
        // With no active network, the preload fails with 5.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ads.configDeveloperInfo(info("ApiKey", "lb-key"));
        ads.showAds(info("Placement", "menu", "AdMode", "preload"), 0);
        idle();

        assertEquals(Arrays.asList("5 menu"), results("AdsWrapper"));
    }

    @Test
    public void withoutApiKeyShowAdsFails() {
        // An empty info carries no ApiKey, so present gives 6.
        ads.configDeveloperInfo(info());
        ads.showAds(info("Placement", "inapp", "AdMode", "present"), 0);
        idle();

        assertEquals(Arrays.asList("6 inapp"), results("AdsWrapper"));
    }
}
