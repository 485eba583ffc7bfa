// Stand-in for the VK SDK 1.x's VKUploadImage: an image to upload and its encoding.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
    public final Bitmap mImageData;
    public final VKImageParameters mParameters;

    public VKUploadImage(Bitmap data, VKImageParameters params) {
        mImageData = data;
        mParameters = params;
    }

    @Override
    public String toString() {
        return "image " + mImageData.getWidth() + "x" + mImageData.getHeight() + "." + mParameters.imageType;
    }
}
