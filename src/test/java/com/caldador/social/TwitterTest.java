/*
 * Tests Twitter sharing against a local Twitter API server started once for the class: sign-in
 * through the plug-in's web dialog, a tweet with and without an image, a denied sign-in, sharing
 * through the Twitter app without logging in, and a stored session with log-out. The tests poll
 * with await for the sign-in fragment and for results rather than relying on one idle. The access
 * token and secret are kept in the activity's preferences under TWITTER_AT and TWITTER_ATS.
 */
package com.caldador.social;

import static org.cocos2dx.plugin.Engine.await;
import static org.cocos2dx.plugin.Engine.idle;
import static org.cocos2dx.plugin.Engine.info;
import static org.cocos2dx.plugin.Engine.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.plugin.Engine;
import org.cocos2dx.plugin.InterfaceShare;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import twitterapi.TwitterApiServer;

@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    /** One server for the class: twitter4j keeps the first configuration it reads. */
    private static TwitterApiServer server;
    private AppActivity activity;
    private InterfaceShare share;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TwitterApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        // The server lives for the whole class, so its recorded tweets are cleared to keep
        // tweets.get(0) and tweets.size() about this test only.
        server.tweets.clear();
        activity = Engine.launch();
        share = Engine.plugin("PluginSocialShare");
        share.configDeveloperInfo(info("services", "Twitter", "tw_consumer_key", "key", "tw_consumer_secret", "secret"));
    }

    private View openDialog(String... post) {
        share.share(info(post));
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("share_dialog").getView();
    }

    private SharedPreferences preferences() {
        // getPreferences opens the activity's own private file, the one where the tests read and
        // write TWITTER_AT and TWITTER_ATS.
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    /** Presses Twitter's button when signed out; the browser then loads the page at url. */
    private void pressAndLoad(View dialog, String url, boolean finished) throws Exception {
        dialog.findViewWithTag("Twitter_button").performClick();
        // The tw_auth fragment does not appear at once after the press, so the test polls until it
        // is added.
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("tw_auth") != null);
        WebViewDialogFragment signIn = (WebViewDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("tw_auth");
        // The sign-in page must be the local server's authorize page with a request token, which
        // shows the plug-in talks to that server.
        assertTrue(signIn.getUrl().startsWith(server.baseUrl() + "oauth/authorize?oauth_token="));
        WebView webView = (WebView) signIn.getView().findViewById(R.id.webView);
        // finished picks whether the WebViewClient hears onPageFinished or onPageStarted for url;
        // the denied test uses the start callback.
        if (finished) {
            shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        } else {
            shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        }
    }

    @Test
    public void signInInTheWebDialogThenTweetsWithoutUi() throws Exception {
        View dialog = openDialog("message", "New record!", "link", "https://example.com/race");
        pressAndLoad(dialog, server.baseUrl() + "oauth/done?oauth_token=t&oauth_verifier=v", true);
        await(() -> !results("ShareWrapper").isEmpty());

        assertEquals(Arrays.asList("0 Twitter"), results("ShareWrapper"));
        // Without a short message the tweet text is the message, a newline and the link, with no
        // media attached.
        assertEquals("New record!\nhttps://example.com/race", server.tweets.get(0).text);
        assertNull(server.tweets.get(0).media);
        assertNotNull(preferences().getString("TWITTER_AT", null));
    }

    @Test
    public void tweetWithAnImageCarriesThePictureAndTheShortMessage() throws Exception {
        File png = Engine.pngFile(activity, "shot.png");
        View dialog = openDialog("message", "A long message", "short_message", "Record!", "link", "https://example.com", "image", png.getPath());
        pressAndLoad(dialog, server.baseUrl() + "oauth/done?oauth_token=t&oauth_verifier=v", true);
        await(() -> !results("ShareWrapper").isEmpty());

        assertEquals(Arrays.asList("0 Twitter"), results("ShareWrapper"));
        // With these inputs short_message replaces message in the text, giving "Record!", a
        // newline and the link, and the picture rides along as media.
        assertEquals("Record!\nhttps://example.com", server.tweets.get(0).text);
        assertTrue(server.tweets.get(0).media.length > 0);
    }

    @Test
    public void deniedSignInPostsNothing() throws Exception {
        View dialog = openDialog("message", "New record!");
        // The denied URL arrives at page start; afterwards nothing is tweeted, no token is stored
        // and the Twitter button stays visible.
        pressAndLoad(dialog, server.baseUrl() + "oauth/done?denied=t", false);
        idle();

        assertEquals(Collections.emptyList(), results("ShareWrapper"));
        assertEquals(0, server.tweets.size());
        assertNull(preferences().getString("TWITTER_AT", null));
        assertEquals(View.VISIBLE, dialog.findViewWithTag("Twitter_button").getVisibility());
    }

    @Test
    public void withoutLoggingInTheTwitterAppComposesThePost() throws Exception {
        // An installed app that takes ACTION_SEND for text/plain is what the
        // ANY_WITHOUT_LOGGING_IN press is expected to hand the post to, with no sign-in.
        Device.installActivity(activity, "com.twitter.android", "com.twitter.android.composer.ComposerActivity", Intent.ACTION_SEND, "text/plain");
        openDialog("mode", "ANY_WITHOUT_LOGGING_IN", "message", "New record!").findViewWithTag("Twitter_button").performClick();
        Intent composer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("New record!", composer.getStringExtra(Intent.EXTRA_TEXT));
        // The composer's RESULT_OK is reported as code 0 for Twitter.
        shadowOf(activity).receiveResult(composer, Activity.RESULT_OK, null);
        idle();

        assertEquals(Arrays.asList("0 Twitter"), results("ShareWrapper"));
    }

    @Test
    public void storedSessionIsRestoredAndLogOutClearsIt() {
        // A stored token and secret make the dialog open signed in with the logout control shown;
        // commit writes them before the dialog is opened.
        preferences().edit().putString("TWITTER_AT", "1001-token").putString("TWITTER_ATS", "secret").commit();
        View dialog = openDialog("message", "New record!");
        assertEquals(View.VISIBLE, dialog.findViewWithTag("Twitter_logout").getVisibility());

        dialog.findViewWithTag("Twitter_logout").performClick();
        // Log-out asks for confirmation first; its positive button is what clears TWITTER_AT and
        // hides the logout control.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(preferences().getString("TWITTER_AT", null));
        assertEquals(View.GONE, dialog.findViewWithTag("Twitter_logout").getVisibility());
    }
}
