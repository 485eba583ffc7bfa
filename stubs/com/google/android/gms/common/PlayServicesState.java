// Part of the Google Play services stand-in (the Play services app and Google's game server are not on
// these machines): per application, the signed-in player, and the game server's record of each
// player's achievement steps and best scores, in memory. The Play services app (the device's part,
// played by the tests) records the account that the player picked on its sign-in screen in account
// when that screen answers RESULT_OK; a cancelled or failed screen records nothing.
package com.google.android.gms.common;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public final class PlayServicesState {
    private static PlayServicesState sState;

    private final Context application;
    public String account;
    public final Map<String, Integer> achievementSteps = new HashMap<String, Integer>();
    public final Map<String, Long> bestScores = new HashMap<String, Long>();

    private PlayServicesState(Context application) {
        this.application = application;
    }

    public static synchronized PlayServicesState of(Context context) {
        Context application = context.getApplicationContext();
        if (sState == null || sState.application != application) {
            sState = new PlayServicesState(application);
        }
        return sState;
    }
}
