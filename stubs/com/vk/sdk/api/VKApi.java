// Stand-in for the VK SDK 1.x's VKApi: the requests the app makes.
package com.vk.sdk.api;

import com.vk.sdk.api.methods.VKApiWall;
import com.vk.sdk.api.photo.VKUploadImage;

public class VKApi {
    public static VKRequest uploadWallPhotoRequest(VKUploadImage image, long userId, int groupId) {
        VKParameters parameters = new VKParameters();
        parameters.put("photo", image);
        if (userId != 0) {
            parameters.put("user_id", userId);
        }
        if (groupId != 0) {
            parameters.put("group_id", groupId);
        }
        // Unlike the VK SDK, no file upload comes before photos.saveWallPhoto.
        return new VKRequest("photos.saveWallPhoto", parameters);
    }

    public static VKApiWall wall() {
        return new VKApiWall();
    }
}
