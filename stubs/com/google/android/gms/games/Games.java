// Stand-in for Google Play Games' Games (the Play services app and the game server are not on these
// machines): the API, its scope, the signed-in player, sign-out, leaderboards and achievements.
package com.google.android.gms.games;

import com.google.android.gms.common.PlayServicesState;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Leaderboards Leaderboards = new Leaderboards();
    public static final Achievements Achievements = new Achievements();

    public static PendingResult<Status> signOut(GoogleApiClient client) {
        PlayServicesState.of(client.getContext()).account = null;
        return new PendingResult<Status>(new Status(GamesStatusCodes.STATUS_OK));
    }

    public static String getCurrentAccountName(GoogleApiClient client) {
        return client.isConnected() ? PlayServicesState.of(client.getContext()).account : null;
    }
}
