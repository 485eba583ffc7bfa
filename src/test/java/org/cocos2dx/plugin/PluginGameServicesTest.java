/*
 * Exercises the Play games plug-in through sign-in, leaderboards, achievements and reset, with the
 * Play services state and the started activities supplied by Robolectric. setUp adds two Google
 * accounts and configures the plug-in. After setUp, the log already holds code 1 and no screen has
 * been started. Screens the plug-in starts for a result are answered through answerNextScreen,
 * which sends the result code back to the activity and runs the looper. Most tests call signIn
 * first, which clears the log so that results only shows what follows.
 */
package org.cocos2dx.plugin;

import static org.cocos2dx.plugin.Engine.idle;
import static org.cocos2dx.plugin.Engine.json;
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

import com.google.android.gms.common.PlayServicesState;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PluginGameServicesTest {
    private AppActivity activity;
    private PluginGameServices games;

    @Before
    public void setUp() throws Exception {
        activity = Engine.launch();
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@example.com", "com.google"));
        shadowOf(AccountManager.get(activity)).addAccount(new Account("racer@example.com", "com.google"));
        games = Engine.plugin("PluginGameServices");
        games.configDeveloperInfo(info("signin_error", "Could not sign in."));
        idle();
    }

    /**
     * Takes the activity the plug-in last started for a result and replies with the given code and
     * no data. It returns that screen's intent so callers can check its action or extras.
     */
    private Intent answerNextScreen(int resultCode) {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(screen, resultCode, null);
        idle();
        return screen;
    }

    /** The Play services app's sign-in screen: the player picks the second account and accepts. */
    private Intent acceptSignIn() {
        // The account set here is the one the sign-in screen hands back; picking the second
        // account lets the check after login tell it apart from the first.
        PlayServicesState.of(activity).account = "racer@example.com";
        return answerNextScreen(Activity.RESULT_OK);
    }

    private void signIn() {
        games.login();
        idle();
        acceptSignIn();
        // Clears the log so the sign-in's own codes stay out of each test's expected results.
        ShadowLog.clear();
    }

    @Test
    public void silentSignInFailsQuietlyAndLoginGoesThroughTheSignInScreen() {
        // The silent attempt from setUp logged 1 and started no screen.
        assertEquals(Arrays.asList("1 "), results("UserWrapper"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        games.login();
        idle();
        Intent screen = acceptSignIn();

        assertEquals("com.google.android.gms.SIGN_IN", screen.getAction());
        // The screen's RESULT_OK adds code 0 after the earlier 1.
        assertEquals(Arrays.asList("1 ", "0 "), results("UserWrapper"));
        // _client is read by reflection to confirm that the signed-in account is the one the
        // screen picked.
        assertEquals("racer@example.com", Games.getCurrentAccountName(ReflectionHelpers.getField(games, "_client")));
    }

    @Test
    public void cancelledSignInShowsTheConfiguredFailure() {
        games.login();
        idle();
        answerNextScreen(Activity.RESULT_CANCELED);

        // Cancelling shows the signin_error text given in configDeveloperInfo and logs a second 1.
        assertEquals("Could not sign in.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Arrays.asList("1 ", "1 "), results("UserWrapper"));
        assertFalse(games.isLogined());

        games.login();
        idle();
        // After a failed sign-in, login goes to the sign-in screen again.
        assertEquals("com.google.android.gms.SIGN_IN", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void scoresNeedASignedInPlayerAndAScore() throws Exception {
        // Any result of this call made before sign-in is cleared from the log by signIn, so the
        // expected list covers only the three later calls.
        games.submitScore(json("LeaderboardId", "lb_laps", "Score", "1200"));
        idle();
        signIn();
        games.submitScore(json("LeaderboardId", "lb_laps"));
        games.submitScore(json("LeaderboardId", "lb_laps", "Score", "12.5"));
        games.submitScore(json("LeaderboardId", "lb_laps", "Score", "1200"));
        idle();

        // A missing Score gives 101 with a message, the non-integer 12.5 gives 101 Invalid Score,
        // and 1200 gives 100 with an empty message.
        assertEquals(Arrays.asList("101 Missing LeaderboardId or Score", "101 Invalid Score", "100 "), results("UserWrapper"));
    }

    @Test
    public void leaderboardScreenIsPresentedDismissedAndMaySignOut() throws Exception {
        signIn();
        games.presentLeaderboard(json("LeaderboardId", "lb_laps"));
        idle();
        Intent screen = answerNextScreen(Activity.RESULT_OK);
        assertEquals("lb_laps", screen.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));

        games.presentLeaderboard(json("LeaderboardId", "lb_laps"));
        idle();
        // Each presentation adds 110 and 111. RESULT_RECONNECT_REQUIRED then also adds 2 and
        // leaves the plug-in signed out.
        answerNextScreen(GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED);

        assertEquals(Arrays.asList("110 ", "111 ", "110 ", "111 ", "2 "), results("UserWrapper"));
        assertFalse(games.isLogined());
    }

    @Test
    public void achievementsLoadProgressAndUnlock() throws Exception {
        signIn();
        games.requestAchievements();
        idle();
        JSONArray all = new JSONArray(games.getAllAchievements());
        // After loading, the service holds three achievements, and getAchievement returns one of
        // them as a JSON string.
        assertEquals(3, all.length());
        JSONObject coins = new JSONObject(games.getAchievement(json("AchievementId", "CgkIcoins_1000")));
        assertEquals("Collector", coins.getString("title"));
        assertEquals(10000, coins.getInt("progressTotal"));
        assertEquals(0, coins.getInt("progressComplete"));

        JSONObject progress = json("AchievementId", "CgkIcoins_1000");
        // ProgressComplete is put as an int after json() has built the string fields.
        progress.put("ProgressComplete", 40);
        games.achievementSetProgress(progress);
        idle();
        progress.put("ProgressComplete", 100);
        games.achievementSetProgress(progress);
        idle();
        games.achievementUnlock(json("AchievementId", "CgkIwin_first"));
        games.achievementUnlock(json("AchievementId", "CgkIwin_first"));
        games.achievementUnlock(json("AchievementId", "CgkIunknown"));
        idle();

        // The expected order is as follows. 200 comes from the load. Progress 40 gives 210, and
        // progress 100 gives 210 then 212. Of the three unlock calls before idle(), the unknown
        // id's 211 with an empty message comes first, then the two win_first unlocks give 210,
        // 212, 210.
        assertEquals(Arrays.asList("200 ", "210 CgkIcoins_1000", "210 CgkIcoins_1000", "212 CgkIcoins_1000",
                "211 ", "210 CgkIwin_first", "212 CgkIwin_first", "210 CgkIwin_first"), results("UserWrapper"));

        games.requestAchievements();
        idle();
        coins = new JSONObject(games.getAchievement(json("AchievementId", "CgkIcoins_1000")));
        // The progress value 100 ends as the full total of 10000, and the achievement is marked
        // completed.
        assertEquals(10000, coins.getInt("progressComplete"));
        assertTrue(coins.getBoolean("completed"));
    }

    @Test
    public void achievementsScreenIsPresentedAndDismissedAndLogoutSignsOut() {
        signIn();
        games.presentAchievements();
        idle();
        answerNextScreen(Activity.RESULT_OK);
        games.logout();
        idle();

        // 220 and 221 bracket the achievements screen; logout adds 2 and leaves the plug-in signed
        // out.
        assertEquals(Arrays.asList("220 ", "221 ", "2 "), results("UserWrapper"));
        assertFalse(games.isLogined());
    }

    @Test
    public void resetAchievementsReportsThatGoogleCannotBeReached() throws Exception {
        signIn();
        games.resetAchievements();
        // Reset finishes on another thread, so the test waits until a result arrives instead of
        // idling once. Only the 231 prefix is checked, because the message after it is not fixed.
        Engine.await(() -> !results("UserWrapper").isEmpty());

        assertTrue(results("UserWrapper").get(0).startsWith("231 "));
    }
}
