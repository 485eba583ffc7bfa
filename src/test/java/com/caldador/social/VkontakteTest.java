/*
 * Tests VK sharing through the social share plug-in: sign-in by answering VK's sign-in screen,
 * wall posts with links and uploaded photos, a captcha on a repeated post, VK's own share dialog,
 * the VK app when logging in is skipped, and token restore, expiry and log-out. storeToken writes
 * a token straight into the activity's preferences under VKONTAKTE_AT, so most tests start signed
 * in. The calls made to the VK API are read back from the VKApi log tag, one line each.
 */
package com.caldador.social;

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
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.plugin.Engine;
import org.cocos2dx.plugin.InterfaceShare;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VkontakteTest {
    /**
     * Tests save tokens under this key, and the sign-in test finds the plug-in's token there, so
     * both sides use it.
     */
    private static final String TOKEN_KEY = "VKONTAKTE_AT";
    private AppActivity activity;
    private InterfaceShare share;

    @Before
    public void setUp() throws Exception {
        activity = Engine.launch();
        share = Engine.plugin("PluginSocialShare");
        share.configDeveloperInfo(info("services", "Vkontakte", "vk_app_id", "5123456"));
    }

    private View openDialog(String... post) {
        share.share(info(post));
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag("share_dialog").getView();
    }

    private void storeToken(int expiresIn, long created) {
        // The tests pass 0 for a token that stays valid; 3600 with a creation time two hours back
        // gives one that has run out.
        VKAccessToken token = new VKAccessToken("vk-token", "777", expiresIn);
        // created is set after construction so a test can date the token in the past.
        token.created = created;
        token.saveTokenToSharedPreferences(activity, TOKEN_KEY);
    }

    /** VK's sign-in screen: the player signs in as user 777. */
    private Intent answerSignIn() {
        Intent signIn = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The answer carries the same token, user 777 and expires_in 0 that storeToken uses.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("access_token", "vk-token").putExtra("user_id", "777").putExtra("expires_in", 0));
        idle();
        return signIn;
    }

    /** What the VK API server was asked, one line a request. */
    private static List<String> requests() {
        List<String> requests = new ArrayList<String>();
        // Each log message is kept as is; the tests match its start against the method, such as
        // wall.post, and search it for parameters.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VKApi")) {
            requests.add(item.msg);
        }
        return requests;
    }

    @Test
    public void signInThenTheWallPostGoesOut() {
        openDialog("message", "New record!", "link", "https://example.com/race").findViewWithTag("Vkontakte_button").performClick();
        // The sign-in request asks for the wall and photos scopes, and the post then goes out with
        // no second press.
        assertEquals("wall,photos", answerSignIn().getStringExtra("scope"));

        assertEquals(Arrays.asList("0 Vkontakte"), results("ShareWrapper"));
        assertEquals("vk-token", VKAccessToken.tokenFromSharedPreferences(activity, TOKEN_KEY).accessToken);
        // The first call is wall.post, carrying the link as its attachment and the message as
        // given.
        assertTrue(requests().get(0).startsWith("wall.post "));
        assertTrue(requests().get(0).contains("attachments=https://example.com/race"));
        assertTrue(requests().get(0).contains("message=New record!"));
    }

    @Test
    public void signInForTheVkShareDialogOpensItThen() {
        openDialog("mode", "WITH_UI_IF_AVAILABLE", "message", "New record!").findViewWithTag("Vkontakte_button").performClick();
        answerSignIn();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG"));
        assertTrue(requests().isEmpty());
    }

    @Test
    public void aPostThatEndsAfterTheDialogIsCancelledIsStillReported() throws Exception {
        // A valid stored token skips sign-in, so the press below starts the post at once.
        storeToken(0, System.currentTimeMillis());
        File png = Engine.pngFile(activity, "shot.png");
        openDialog("message", "New record!", "image", png.getPath()).findViewWithTag("Vkontakte_button").performClick();
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share_dialog")).getDialog().cancel();
        // The dialog is cancelled before idle lets the post finish; the test expects the cancel's
        // 2 first and the post's 0 after it, so the post's result is not lost with the dialog.
        idle();

        assertEquals(Arrays.asList("2 ", "0 Vkontakte"), results("ShareWrapper"));
    }

    @Test
    public void imageIsUploadedBeforeThePostThatCarriesIt() throws Exception {
        storeToken(0, System.currentTimeMillis());
        File png = Engine.pngFile(activity, "shot.png");
        openDialog("message", "New record!", "image", png.getPath()).findViewWithTag("Vkontakte_button").performClick();
        idle();

        assertEquals(Arrays.asList("0 Vkontakte"), results("ShareWrapper"));
        // The photo is saved to the wall first, and the post after it attaches it as photo777_
        // with a numeric id, 777 being the token's user id.
        assertTrue(requests().get(0).startsWith("photos.saveWallPhoto "));
        assertTrue(requests().get(1).matches("wall\\.post .*attachments=photo777_\\d+.*"));
    }

    @Test
    public void aRepeatedWallPostNeedsACaptchaThatCancelFailsAndAnAnswerPosts() {
        storeToken(0, System.currentTimeMillis());
        // The first Lap 3 post succeeds; the second, identical post from a new dialog is the one
        // the test expects a captcha for.
        openDialog("message", "Lap 3").findViewWithTag("Vkontakte_button").performClick();
        idle();
        View dialog = openDialog("message", "Lap 3");
        dialog.findViewWithTag("Vkontakte_button").performClick();
        idle();
        // Declining the captcha reports 1 for the second post.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("0 Vkontakte", "1 Vkontakte"), results("ShareWrapper"));

        // A new press on the same dialog brings a fresh captcha, whose answer the test expects as
        // captcha_key in the fourth logged call.
        dialog.findViewWithTag("Vkontakte_button").performClick();
        idle();
        AlertDialog captcha = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(captcha).getView()).setText("k7x2");
        captcha.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("0 Vkontakte", "1 Vkontakte", "0 Vkontakte"), results("ShareWrapper"));
        assertTrue(requests().get(3).contains("captcha_key=k7x2"));
    }

    @Test
    public void vkShareDialogCancelsAndSends() {
        storeToken(0, System.currentTimeMillis());
        // WITH_UI_IF_AVAILABLE makes the press open VK's own share dialog, tagged VK_SHARE_DIALOG,
        // instead of posting at once.
        View dialog = openDialog("mode", "WITH_UI_IF_AVAILABLE", "message", "New record!");
        dialog.findViewWithTag("Vkontakte_button").performClick();
        idle();
        AlertDialog vkDialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG")).getDialog();
        // The negative button reports 1 and sends nothing; the dialog is looked up again after the
        // next press because a new fragment is shown.
        vkDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Arrays.asList("1 Vkontakte"), results("ShareWrapper"));

        dialog.findViewWithTag("Vkontakte_button").performClick();
        idle();
        vkDialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG")).getDialog();
        vkDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("1 Vkontakte", "0 Vkontakte"), results("ShareWrapper"));
        // The cancelled attempt made no call, so the confirmed one is call 0.
        assertTrue(requests().get(0).contains("message=New record!"));
    }

    @Test
    public void withoutLoggingInTheVkAppSendsThePost() throws Exception {
        Device.installActivity(activity, "com.vkontakte.android", "com.vkontakte.android.SendActivity", Intent.ACTION_SEND, "text/plain");
        openDialog("mode", "ANY_WITHOUT_LOGGING_IN", "message", "Lap 3", "link", "https://example.org/run7").findViewWithTag("Vkontakte_button").performClick();
        Intent send = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("com.vkontakte.android.SendActivity", send.getComponent().getClassName());
        // Traced with these values, the VK app gets the link, the message and the link again,
        // joined by newlines.
        assertEquals("https://example.org/run7\nLap 3\nhttps://example.org/run7", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(send, Activity.RESULT_OK, null);
        idle();

        assertEquals(Arrays.asList("0 Vkontakte"), results("ShareWrapper"));
    }

    @Test
    public void storedTokenIsRestoredAnExpiredOneSignsInAgainAndLogOutClearsIt() {
        // Created 7,200,000 ms ago with a 3600-second life, the token ran out an hour ago, so
        // opening the dialog starts VK sign-in with VK_SDK_REQUEST_CODE.
        storeToken(3600, System.currentTimeMillis() - 7200 * 1000L);
        openDialog("message", "New record!");
        assertEquals(VKSdk.VK_SDK_REQUEST_CODE, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // A fresh token shows the logout control; confirming clears the stored token and hides the
        // control again.
        storeToken(0, System.currentTimeMillis());
        View dialog = openDialog("message", "New record!");
        assertEquals(View.VISIBLE, dialog.findViewWithTag("Vkontakte_logout").getVisibility());
        dialog.findViewWithTag("Vkontakte_logout").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertNull(VKAccessToken.tokenFromSharedPreferences(activity, TOKEN_KEY));
        assertEquals(View.GONE, dialog.findViewWithTag("Vkontakte_logout").getVisibility());
    }
}
