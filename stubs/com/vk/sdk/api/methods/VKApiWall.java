// Stand-in for the VK SDK 1.x's VKApiWall: a post to the wall.
package com.vk.sdk.api.methods;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;

public class VKApiWall {
    public VKRequest post(VKParameters parameters) {
        return new VKRequest("wall.post", parameters);
    }
}
