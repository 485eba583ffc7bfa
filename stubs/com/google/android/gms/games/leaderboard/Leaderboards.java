// Stand-in for Google Play Games' Leaderboards: the game server keeps each player's best score per
// leaderboard; the leaderboard screen is the Play Games app's (the device's part).
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.PlayServicesState;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Leaderboards {
    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        if (!client.isConnected()) {
            return;
        }
        PlayServicesState state = PlayServicesState.of(client.getContext());
        String key = state.account + "/" + leaderboardId;
        Long best = state.bestScores.get(key);
        if (best == null || score > best) {
            state.bestScores.put(key, score);
        }
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE)
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }
}
