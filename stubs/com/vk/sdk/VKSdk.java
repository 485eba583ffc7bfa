// Stand-in for the VK SDK 1.x's VKSdk (the served VK SDK lacks this API, and VK's sign-in is not on
// these machines): it keeps the listener and the session's token, and starts VK's sign-in screen (the
// device's or VK's part) for result on the activity that VKUIHelper.onResume gave.
package com.vk.sdk;

import android.content.Intent;
import android.text.TextUtils;

public class VKSdk {
    public static final int VK_SDK_REQUEST_CODE = 0xf228;

    private static VKSdkListener sListener;
    private static String sAppId;
    private static VKAccessToken sAccessToken;

    public static void initialize(VKSdkListener listener, String appId) {
        initialize(listener, appId, null);
    }

    public static void initialize(VKSdkListener listener, String appId, VKAccessToken token) {
        sListener = listener;
        sAppId = appId;
        sAccessToken = token;
        if (token != null && token.isExpired()) {
            listener.onTokenExpired(token);
        }
    }

    public static VKSdkListener getListener() {
        return sListener;
    }

    static void setAccessToken(VKAccessToken token) {
        sAccessToken = token;
    }

    public static VKAccessToken getAccessToken() {
        return sAccessToken;
    }

    public static boolean isLoggedIn() {
        return sAccessToken != null && !sAccessToken.isExpired();
    }

    public static void logout() {
        sAccessToken = null;
    }

    public static void authorize(String... scope) {
        Intent intent = new Intent("com.vkontakte.android.action.SDK_AUTH")
                .putExtra("client_id", sAppId)
                .putExtra("scope", TextUtils.join(",", scope));
        VKUIHelper.getTopActivity().startActivityForResult(intent, VK_SDK_REQUEST_CODE);
    }
}
