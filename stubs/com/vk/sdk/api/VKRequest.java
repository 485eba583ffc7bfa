// Stand-in for the VK SDK 1.x's VKRequest, with VK's API server in its place (it is not on these
// machines): each request is logged (tag VKApi) and answered on the main looper. Without a session's
// token it fails with API error 5; a wall photo upload answers the photo, owned by the token's user,
// and a wall post its post id; ids count up. VK's flood control: a wall post whose message is the same
// as that user's previous wall post's is refused with API error 14 ("Captcha needed") and a
// captcha_sid, handed, as the VK SDK does, to VKSdk's listener (onCaptchaError) rather than to the
// request's own; sent again with that captcha_sid and a non-empty captcha_key, it goes through, and
// with an empty key it is refused again the same way. That record starts afresh with each run of the
// application.
package com.vk.sdk.api;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKUIHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class VKRequest {
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }

    private static int sNextId = 1;
    private static final Map<String, String> sLastWallMessages = new HashMap<String, String>();
    private static final Set<Object> sCaptchaSids = new HashSet<Object>();
    private static Application sApplication;

    final String methodName;
    final VKParameters parameters;
    public VKRequestListener requestListener;

    public VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters;
    }

    public void executeWithListener(VKRequestListener listener) {
        requestListener = listener;
        repeat();
    }

    void repeat() {
        final VKRequestListener listener = requestListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.i("VKApi", methodName + " " + parameters);
                VKAccessToken token = VKSdk.getAccessToken();
                if (token == null || token.isExpired()) {
                    VKError error = new VKError(5, "User authorization failed: no access_token passed.");
                    error.request = VKRequest.this;
                    listener.onError(error);
                    return;
                }
                if (sApplication != VKUIHelper.getTopActivity().getApplication()) {
                    sApplication = VKUIHelper.getTopActivity().getApplication();
                    sLastWallMessages.clear();
                    sCaptchaSids.clear();
                }
                if (methodName.equals("wall.post")) {
                    Object message = parameters.get("message");
                    Object captchaKey = parameters.remove("captcha_key");
                    boolean captchaAnswered = sCaptchaSids.remove(parameters.remove("captcha_sid"))
                            && captchaKey != null && !captchaKey.toString().isEmpty();
                    if (message != null && message.equals(sLastWallMessages.get(token.userId)) && !captchaAnswered) {
                        VKError error = new VKError(14, "Captcha needed");
                        error.captchaSid = String.valueOf(sNextId++);
                        sCaptchaSids.add(error.captchaSid);
                        error.request = VKRequest.this;
                        VKSdk.getListener().onCaptchaError(error);
                        return;
                    }
                    sLastWallMessages.put(token.userId, (String) message);
                }
                try {
                    JSONObject answer = new JSONObject();
                    if (methodName.equals("photos.saveWallPhoto")) {
                        JSONObject photo = new JSONObject().put("owner_id", Long.parseLong(token.userId)).put("id", sNextId++);
                        answer.put("response", new JSONArray().put(photo));
                    } else {
                        answer.put("response", new JSONObject().put("post_id", sNextId++));
                    }
                    listener.onComplete(new VKResponse(answer));
                } catch (JSONException e) {
                    listener.onError(new VKError(VKError.VK_API_ERROR, e.getMessage()));
                }
            }
        });
    }
}
