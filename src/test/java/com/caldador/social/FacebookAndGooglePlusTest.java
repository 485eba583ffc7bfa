/*
 * Drives the social share plug-in through Facebook and Google+ under Robolectric. Each test
 * launches the game, installs the Facebook app and the Google+ share box, configures the plug-in
 * for both services, then plays the other apps' part by answering the intents the activity starts.
 * Results reaching the share wrapper are read as strings of a code and a service name; the tests
 * expect 0 for a post, 1 for a cancel, and 2 with an empty name for a closed dialog. Log-in and
 * log-out are checked by driving an adapter directly with a Recorder.
 */
package com.caldador.social;

import static org.cocos2dx.plugin.Engine.idle;
import static org.cocos2dx.plugin.Engine.info;
import static org.cocos2dx.plugin.Engine.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.facebook.LoginActivity;
import com.facebook.Session;
import com.facebook.internal.NativeProtocol;
import com.google.android.gms.common.PlayServicesState;
import com.google.android.gms.games.Games;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.plugin.Engine;
import org.cocos2dx.plugin.InterfaceShare;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FacebookAndGooglePlusTest {
    private AppActivity activity;
    private InterfaceShare share;

    @Before
    public void setUp() throws Exception {
        activity = Engine.launch();
        // The active session is static, so it is cleared to keep one test's Facebook log-in from
        // leaking into the next.
        Session.setActiveSession(null);
        Device.installFacebookApp(activity);
        Device.installActivity(activity, "com.google.android.gms", "com.google.android.gms.plus.sharebox.ShareBoxActivity",
                Intent.ACTION_SEND, "text/plain", "image/*");
        share = Engine.plugin("PluginSocialShare");
        // Only Facebook and GooglePlus are listed, which is why the dialog test expects the
        // Twitter and Vkontakte rows to be hidden.
        share.configDeveloperInfo(info("services", "Facebook,GooglePlus", "fb_app_id", "1234567890"));
    }

    /**
     * Shares a post with a message and a link, lets the looper run so the dialog fragment is
     * created, and returns the dialog's root view.
     */
    private View openDialog() {
        share.share(info("message", "New record!", "link", "https://example.com/race"));
        idle();
        // The plug-in adds its dialog under the tag share_dialog; the view is looked up only after
        // idle so the fragment has built it.
        return ((SocialShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share_dialog")).getView();
    }

    @Test
    public void dialogPreviewsThePostWithTheConfiguredServicesAndCancelGivesTwo() {
        View view = openDialog();

        assertEquals("New record!", ((TextView) view.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("https://example.com/race", ((TextView) view.findViewById(R.id.tvLink)).getText().toString());
        assertEquals(View.VISIBLE, view.findViewWithTag("Facebook_root").getVisibility());
        assertEquals(View.VISIBLE, view.findViewWithTag("GooglePlus_root").getVisibility());
        assertEquals(View.GONE, view.findViewWithTag("Twitter_root").getVisibility());
        assertEquals(View.GONE, view.findViewWithTag("Vkontakte_root").getVisibility());

        ((SocialShareDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share_dialog")).getDialog().cancel();
        // Cancelling the dialog itself, not a service's share, reports code 2 with an empty
        // service name, hence the trailing space in "2 ".
        idle();
        assertEquals(Arrays.asList("2 "), results("ShareWrapper"));
    }

    @Test
    public void dialogRecreatedAfterTheProcessWasKilledCloses() {
        // Building another AppActivity runs its onCreate, which calls PluginWrapper.init with it,
        // so the share below opens its dialog in this activity and the saved bundle holds that
        // fragment.
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
        share.share(info("message", "New record!"));
        idle();
        Bundle state = new Bundle();
        game.saveInstanceState(state);
        // The killed process took the dialog's static post and services with it.
        ReflectionHelpers.setStaticField(SocialShareDialogFragment.class, "_post", null);
        ReflectionHelpers.setStaticField(SocialShareDialogFragment.class, "_services", null);
        // setup(state) restores the fragment from the bundle; with _post and _services gone, the
        // test expects the dialog to remove itself instead of showing an empty post.
        AppActivity restored = Robolectric.buildActivity(AppActivity.class).setup(state).get();
        idle();

        assertNull(restored.getSupportFragmentManager().findFragmentByTag("share_dialog"));
    }

    /** The Facebook app's answer to its share dialog, with the gesture that closed it. */
    private void answerFacebookShare(String gesture) {
        // Takes the share request that the Facebook button started and checks that it is aimed at
        // the Facebook app's package.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana", request.getPackage());
        Bundle results = new Bundle();
        results.putBoolean("didComplete", true);
        results.putString("completionGesture", gesture);
        // The answer carries back the request's protocol version and bridge arguments unchanged,
        // and adds the results bundle with didComplete and the closing gesture.
        Intent answer = new Intent()
                .putExtra(NativeProtocol.EXTRA_PROTOCOL_VERSION, request.getIntExtra(NativeProtocol.EXTRA_PROTOCOL_VERSION, 0))
                .putExtra(NativeProtocol.EXTRA_PROTOCOL_BRIDGE_ARGS, request.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_BRIDGE_ARGS))
                .putExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_RESULTS, results);
        // Delivers the answer as the result of that same request; idle then runs what the result
        // sets off.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void facebookSharesThroughItsAppAndMarksThePost() {
        View view = openDialog();
        view.findViewWithTag("Facebook_button").performClick();
        idle();
        answerFacebookShare("post");

        // After a posted answer the test expects code 0, the Facebook row's posted marker shown
        // and its button disabled.
        assertEquals(Arrays.asList("0 Facebook"), results("ShareWrapper"));
        assertEquals(View.VISIBLE, view.findViewWithTag("Facebook_posted").getVisibility());
        assertFalse(view.findViewWithTag("Facebook_button").isEnabled());
    }

    @Test
    public void facebookCancelGestureGivesOne() {
        openDialog().findViewWithTag("Facebook_button").performClick();
        idle();
        // didComplete is true in both answers, so only completionGesture separates a post (0) from
        // this cancel (1).
        answerFacebookShare("cancel");

        assertEquals(Arrays.asList("1 Facebook"), results("ShareWrapper"));
    }

    @Test
    public void facebookLogsInThroughItsAppAndLogsOut() {
        Recorder recorder = new Recorder();
        // The adapter is built directly with the app id from setUp and without the dialog, so only
        // the Recorder hears its events.
        SocialAdapterFacebook facebook = new SocialAdapterFacebook("1234567890");
        facebook.setListener(recorder);
        facebook.logIn();
        idle();
        // The SDK's LoginActivity asks the Facebook app to sign in, and hands its answer back.
        Intent login = shadowOf(activity).getNextStartedActivityForResult().intent;
        // LoginActivity is built from the intent the game started, and setCallingPackage gives it
        // the game's package as its caller, as a real startActivityForResult would.
        ActivityController<LoginActivity> loginActivity = Robolectric.buildActivity(LoginActivity.class, login);
        shadowOf(loginActivity.get()).setCallingPackage(activity.getPackageName());
        loginActivity.setup();
        // LoginActivity in turn starts the Facebook app's ProxyAuth, whose answer carries an
        // access token and an expiry given in seconds.
        Intent proxyAuth = shadowOf(loginActivity.get()).getNextStartedActivityForResult().intent;
        assertEquals("com.facebook.katana.ProxyAuth", proxyAuth.getComponent().getClassName());
        shadowOf(loginActivity.get()).receiveResult(proxyAuth, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "fb-token").putExtra("expires_in", "5184000"));
        idle();
        // LoginActivity's own result code and intent go back to the game unchanged, closing the
        // round trip from game to LoginActivity to ProxyAuth and back.
        shadowOf(activity).receiveResult(login, shadowOf(loginActivity.get()).getResultCode(), shadowOf(loginActivity.get()).getResultIntent());
        idle();
        assertTrue(facebook.isLoggedIn());

        facebook.logOut();
        idle();
        assertFalse(facebook.isLoggedIn());
        // Exactly one log-in success and then one log-out, with no error and no restore event in
        // between.
        assertEquals(Arrays.asList("logIn", "logOut"), recorder.events);
    }

    @Test
    public void googlePlusSharesThroughTheShareBox() {
        View view = openDialog();
        view.findViewWithTag("GooglePlus_button").performClick();
        // The Google+ button starts the share box with the message as EXTRA_TEXT and the link
        // under the Plus content URL extra.
        Intent shareBox = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.plus.sharebox.ShareBoxActivity", shareBox.getComponent().getClassName());
        assertEquals("New record!", shareBox.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://example.com/race", shareBox.getStringExtra("com.google.android.apps.plus.CONTENT_URL"));
        // The first attempt is cancelled (code 1) and a second press is answered RESULT_OK (code
        // 0), so the wrapper gets both results in that order.
        shadowOf(activity).receiveResult(shareBox, Activity.RESULT_CANCELED, null);

        view.findViewWithTag("GooglePlus_button").performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        idle();

        assertEquals(Arrays.asList("1 GooglePlus", "0 GooglePlus"), results("ShareWrapper"));
    }

    @Test
    public void googlePlusLogInFailsOfflineThenGoesThroughTheSignInScreenAndLogsOut() {
        // Two Google accounts exist, so the sign-in screen has a choice; the test later records
        // the second as the one picked.
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("racer@example.com", "com.google"));
        Recorder recorder = new Recorder();
        SocialUIHelper.setCurrentActivity(activity);
        SocialAdapterGooglePlus googlePlus = new SocialAdapterGooglePlus();
        googlePlus.setListener(recorder);
        // restoreSession runs with no signed-in state, and the final event list shows it reported
        // nothing, as "restored" is absent.
        googlePlus.restoreSession();
        idle();
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the first logIn fails with logInError; the saved network info is
        // put back before the second try.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        googlePlus.logIn();
        idle();
        shadowOf(connectivity).setActiveNetworkInfo(network);
        googlePlus.logIn();
        idle();
        // The second logIn starts the Play services sign-in screen, which is answered below once
        // the chosen account is set.
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The Play services app records the account that the player picked on its sign-in screen.
        PlayServicesState.of(activity).account = "racer@example.com";
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        idle();
        // _client is the adapter's private API client, read by reflection to check which account
        // it signed in with.
        assertEquals("racer@example.com", Games.getCurrentAccountName(ReflectionHelpers.getField(googlePlus, "_client")));

        googlePlus.logOut();
        idle();
        assertFalse(googlePlus.isLoggedIn());
        assertEquals(Arrays.asList("logInError", "logIn", "logOut"), recorder.events);
    }

    @Test
    public void facebookSharesAPhotoThroughItsApp() throws Exception {
        // The shared image is a PNG file, while the check below expects the photo handed to
        // Facebook to read as JPEG.
        File png = Engine.pngFile(activity, "shot.png");
        share.share(info("message", "New record!", "image", png.getPath()));
        idle();
        activity.getSupportFragmentManager().findFragmentByTag("share_dialog").getView().findViewWithTag("Facebook_button").performClick();
        idle();
        // The Facebook app reads the photo through the URI that it is handed.
        Intent request = shadowOf(activity).peekNextStartedActivityForResult().intent;
        // PHOTOS holds the shared photos as URI strings; with one image the first entry is the
        // only one.
        String photo = request.getBundleExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_ARGS).getStringArrayList("PHOTOS").get(0);
        InputStream jpeg = activity.getContentResolver().openInputStream(Uri.parse(photo));
        // A JPEG stream begins with the bytes FF D8, so these two reads show the PNG was
        // re-encoded before being handed over.
        assertEquals(0xFF, jpeg.read());
        assertEquals(0xD8, jpeg.read());
        jpeg.close();
        // peekNextStartedActivityForResult left the request queued, so answerFacebookShare can
        // still take it here.
        answerFacebookShare("post");

        assertEquals(Arrays.asList("0 Facebook"), results("ShareWrapper"));
    }
}
