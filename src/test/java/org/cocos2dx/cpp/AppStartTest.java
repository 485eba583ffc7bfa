/*
 * Launches the game's activity under Robolectric and checks three things: it runs inside
 * SRApplication, it registers itself as the plug-ins' context, and it places a FrameLayout first
 * in its content view.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.cocos2dx.plugin.Engine;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void theGameActivityStartsAndHandsItselfToThePlugins() {
        AppActivity activity = Engine.launch();

        assertTrue(activity.getApplication() instanceof SRApplication);
        // assertSame checks identity, so the plug-in wrapper must hold this very activity.
        assertSame(activity, PluginWrapper.getContext());
        // The first child of android.R.id.content is the frame the ad tests add banners into.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof FrameLayout);
    }
}
