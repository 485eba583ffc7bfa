// Stand-in for the VK SDK 1.x's VKUIHelper: the activity that VK's screens start from, and the answer
// of the sign-in screen (access_token, user_id, expires_in in seconds, 0 for never), turned into the
// session's token or a denial.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

public class VKUIHelper {
    private static Activity sTopActivity;

    public static void onResume(Activity activity) {
        sTopActivity = activity;
    }

    public static Activity getTopActivity() {
        return sTopActivity;
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != VKSdk.VK_SDK_REQUEST_CODE) {
            return;
        }
        VKSdkListener listener = VKSdk.getListener();
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            VKAccessToken token = new VKAccessToken(data.getStringExtra("access_token"),
                    String.valueOf(data.getExtras().get("user_id")), data.getIntExtra("expires_in", 0));
            VKSdk.setAccessToken(token);
            listener.onReceiveNewToken(token);
        } else {
            listener.onAccessDenied(new VKError(VKError.VK_CANCELED, "User canceled the sign-in"));
        }
    }
}
