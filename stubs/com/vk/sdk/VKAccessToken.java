// Stand-in for the VK SDK 1.x's VKAccessToken: the session's token, kept in the application's default
// preferences under a key.
package com.vk.sdk;

import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;

/**
 * Saves the fields as one URL-encoded query string under the given key in the default preferences,
 * and restores created on reading, so isExpired counts expiresIn seconds from the first creation;
 * an expiresIn of 0 never expires.
 */
public class VKAccessToken {
    public String accessToken;
    public String userId;
    public int expiresIn;
    public long created;

    public VKAccessToken(String accessToken, String userId, int expiresIn) {
        this.accessToken = accessToken;
        this.userId = userId;
        this.expiresIn = expiresIn;
        this.created = System.currentTimeMillis();
    }

    public boolean isExpired() {
        return expiresIn > 0 && created + expiresIn * 1000L < System.currentTimeMillis();
    }

    public void saveTokenToSharedPreferences(Context context, String tokenKey) {
        String value = new Uri.Builder()
                .appendQueryParameter("access_token", accessToken)
                .appendQueryParameter("user_id", userId)
                .appendQueryParameter("expires_in", String.valueOf(expiresIn))
                .appendQueryParameter("created", String.valueOf(created))
                .build().getEncodedQuery();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(tokenKey, value).commit();
    }

    public static VKAccessToken tokenFromSharedPreferences(Context context, String tokenKey) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(tokenKey, null);
        if (value == null) {
            return null;
        }
        Uri stored = Uri.parse("token://stored?" + value);
        VKAccessToken token = new VKAccessToken(stored.getQueryParameter("access_token"),
                stored.getQueryParameter("user_id"), Integer.parseInt(stored.getQueryParameter("expires_in")));
        token.created = Long.parseLong(stored.getQueryParameter("created"));
        return token;
    }

    public static void removeTokenAtKey(Context context, String tokenKey) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(tokenKey).commit();
    }
}
