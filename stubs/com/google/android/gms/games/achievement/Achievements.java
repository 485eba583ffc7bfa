// Stand-in for Google Play Games' Achievements (the game server is not on these machines): the game's
// achievements as its console defines them come from achievements.json beside this file, and each
// signed-in player's steps are kept in memory; steps never go down. The achievements screen is the
// Play Games app's (the device's part).
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.PlayServicesState;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Builds each achievement from achievements.json, which is read anew on every call, with the
 * player's steps kept in PlayServicesState under "account/id". An update clamps the asked steps to
 * the total and keeps the larger of the old and new counts, so unlockImmediate's Integer.MAX_VALUE
 * sets the total.
 */
public final class Achievements {
    public interface LoadAchievementsResult extends Result {
        AchievementBuffer getAchievements();
    }

    public interface UpdateAchievementResult extends Result {
    }

    private static JSONArray definitions() {
        InputStream in = Achievements.class.getResourceAsStream("achievements.json");
        try {
            return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    private static JSONObject definition(String achievementId) {
        JSONArray all = definitions();
        for (int i = 0; i < all.length(); i++) {
            if (all.optJSONObject(i).optString("id").equals(achievementId)) {
                return all.optJSONObject(i);
            }
        }
        return null;
    }

    private static int totalSteps(JSONObject definition) {
        return "incremental".equals(definition.optString("type")) ? definition.optInt("total_steps") : 1;
    }

    /**
     * forceReload is ignored in this stub, whereas in Play Games it makes the load skip cached
     * data and ask the server again.
     */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<Achievement> achievements = new ArrayList<Achievement>();
        final Status status;
        if (client.isConnected()) {
            PlayServicesState state = PlayServicesState.of(client.getContext());
            JSONArray all = definitions();
            for (int i = 0; i < all.length(); i++) {
                JSONObject definition = all.optJSONObject(i);
                String id = definition.optString("id");
                Integer steps = state.achievementSteps.get(state.account + "/" + id);
                int current = steps == null ? 0 : steps;
                int total = totalSteps(definition);
                boolean incremental = "incremental".equals(definition.optString("type"));
                achievements.add(new Achievement(id, definition.optString("name"),
                        definition.optString("description"), definition.optLong("xp"),
                        incremental ? Achievement.TYPE_INCREMENTAL : Achievement.TYPE_STANDARD,
                        total, current, current >= total ? Achievement.STATE_UNLOCKED : Achievement.STATE_REVEALED));
            }
            status = new Status(GamesStatusCodes.STATUS_OK);
        } else {
            status = new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        }
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            @Override
            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(achievements);
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
        return update(client, id, numSteps);
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
        return update(client, id, Integer.MAX_VALUE);
    }

    private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int numSteps) {
        JSONObject definition = definition(id);
        final Status status;
        if (!client.isConnected()) {
            status = new Status(GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        } else if (definition == null) {
            status = new Status(GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN);
        } else {
            PlayServicesState state = PlayServicesState.of(client.getContext());
            String key = state.account + "/" + id;
            Integer steps = state.achievementSteps.get(key);
            int current = steps == null ? 0 : steps;
            state.achievementSteps.put(key, Math.max(current, Math.min(numSteps, totalSteps(definition))));
            status = new Status(GamesStatusCodes.STATUS_OK);
        }
        return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS")
                .setPackage(GooglePlayServicesUtil.GOOGLE_PLAY_SERVICES_PACKAGE);
    }
}
