// Stand-in for the VK SDK 1.x's VKResponse: the API's JSON answer.
package com.vk.sdk.api;

import org.json.JSONObject;

public class VKResponse {
    public JSONObject json;

    public VKResponse(JSONObject json) {
        this.json = json;
    }
}
