package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Engine.idle;
import static org.cocos2dx.plugin.Engine.info;
import static org.cocos2dx.plugin.Engine.results;
import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        ads.showAds(info("Placement", "inapp", "AdMode", "auto"), 0);
        ads.showAds(info("Placement", "menu", "AdMode", "preload"), 0);
        idle();
        ads.hideAds(info());
        idle();

        assertEquals(Arrays.asList("1 inapp", "0 menu", "2 inapp"), results("AdsWrapper"));
    }

    @Test
    public void withoutApiKeyShowAdsFails() {
        ads.configDeveloperInfo(info());
        ads.showAds(info("Placement", "inapp", "AdMode", "present"), 0);
        idle();

        assertEquals(Arrays.asList("6 inapp"), results("AdsWrapper"));
    }
}
