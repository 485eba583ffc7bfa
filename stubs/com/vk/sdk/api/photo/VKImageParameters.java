// Stand-in for the VK SDK 1.x's VKImageParameters: how an uploaded image is encoded.
package com.vk.sdk.api.photo;

public class VKImageParameters {
    public final String imageType;
    public final float quality;

    private VKImageParameters(String imageType, float quality) {
        this.imageType = imageType;
        this.quality = quality;
    }

    public static VKImageParameters jpgImage(float quality) {
        return new VKImageParameters("jpg", quality);
    }
}
