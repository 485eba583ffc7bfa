// Stand-in for the VK SDK 1.x's VKRequest, with VK's API server in its place (it is not on these
// machines): each request is logged (tag VKApi) and answered on the main looper. Without a session's
// token it fails with API error 5; a wall photo upload answers the photo, owned by the token's user,
// and a wall post its post id; ids count up.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKRequest {
    public abstract static class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }

    private static int sNextId = 1;

    final String methodName;
    final VKParameters parameters;
    private VKRequestListener requestListener;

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
