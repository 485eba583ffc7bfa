/*
 * Checks the analytics plug-in against the hits it dispatches, which are read back from log lines
 * under the GoogleAnalytics tag. setUp starts a session with a property id and a 30-second
 * dispatch interval. Hits therefore queue until dispatch() is called or the interval elapses on
 * the main looper.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Engine.info;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginGAnalyticsTest {
    /**
     * Keeps the whole message, unlike Engine.results, because hit lines have no leading code to
     * strip.
     */
    private static List<String> dispatchedHits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
            hits.add(item.msg);
        }
        return hits;
    }

    private PluginGAnalytics analytics;

    @Before
    public void setUp() throws Exception {
        Engine.launch();
        analytics = Engine.plugin("PluginGAnalytics");
        analytics.startSession("UA-000000-1");
        analytics.setDispatchInterval(30);
    }

    @Test
    public void eventsScreensTimingsAndErrorsAreDispatchedAsHits() {
        analytics.logEvent("buy", info("category", "shop", "label", "coins", "value", "5"));
        // A [screen] prefix sends a screenview. The screen name then rides as cd on every later
        // hit in the session.
        analytics.logEvent("[screen]Menu");
        // is_timing turns the event into a timing hit: category goes to utc, label to utl, value
        // to utt, and the event name to utv.
        analytics.logEvent("race", info("is_timing", "true", "category", "race", "value", "1200", "label", "track 1"));
        // With no parameters, the category defaults to default_category and the value to 0.
        analytics.logEvent("start");
        // The code and message are joined as "Error #42 :timeout", with exf 0.
        analytics.logError("42", "timeout");
        analytics.dispatch();
        // The second dispatch adds no hits, because the first one emptied the queue.
        analytics.dispatch();

        assertEquals(Arrays.asList(
                "hit {&ea=buy, &ec=shop, &el=coins, &ev=5, &t=event, &tid=UA-000000-1}",
                "hit {&cd=Menu, &t=screenview, &tid=UA-000000-1}",
                "hit {&cd=Menu, &t=timing, &tid=UA-000000-1, &utc=race, &utl=track 1, &utt=1200, &utv=race}",
                "hit {&cd=Menu, &ea=start, &ec=default_category, &ev=0, &t=event, &tid=UA-000000-1}",
                "hit {&cd=Menu, &exd=Error #42 :timeout, &exf=0, &t=exception, &tid=UA-000000-1}"), dispatchedHits());
    }

    @Test
    public void afterStopSessionEventsAndErrorsAreDropped() {
        analytics.logEvent("start");
        analytics.stopSession();
        analytics.logEvent("buy", info("category", "shop"));
        analytics.logError("42", "timeout");
        analytics.dispatch();

        // dispatch still sends the event queued before stopSession.
        assertEquals(Arrays.asList("hit {&ea=start, &ec=default_category, &ev=0, &t=event, &tid=UA-000000-1}"), dispatchedHits());
    }

    @Test
    public void dispatchIntervalSendsTheQueuedHitsOnceItHasPassed() {
        analytics.logEvent("start");
        // After 29 seconds of the 30-second interval nothing has been sent; the 30th second sends
        // the queued hit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(0, dispatchedHits().size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList("hit {&ea=start, &ec=default_category, &ev=0, &t=event, &tid=UA-000000-1}"), dispatchedHits());
    }
}
