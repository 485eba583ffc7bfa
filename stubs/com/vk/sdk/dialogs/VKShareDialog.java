// Stand-in for the VK SDK 1.x's VKShareDialog: shows the post's text, its link's title and its image,
// with Send and Cancel. Send posts to the wall through the API (the photo uploaded first).
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.photo.VKUploadImage;

import org.json.JSONException;
import org.json.JSONObject;

public class VKShareDialog extends DialogFragment {
    public interface VKShareDialogListener {
        void onVkShareComplete(int postId);

        void onVkShareCancel();
    }

    private CharSequence mText;
    private String mLinkTitle;
    private String mLink;
    private VKUploadImage[] mImages;
    private VKShareDialogListener mListener;

    public VKShareDialog setText(CharSequence text) {
        mText = text;
        return this;
    }

    public VKShareDialog setAttachmentLink(String linkTitle, String linkUrl) {
        mLinkTitle = linkTitle;
        mLink = linkUrl;
        return this;
    }

    public VKShareDialog setAttachmentImages(VKUploadImage[] images) {
        mImages = images;
        return this;
    }

    public VKShareDialog setShareDialogListener(VKShareDialogListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(getActivity());
        // The message is shown read-only here, while the VK SDK's dialog lets the user edit it
        // before sending.
        text.setText(mText);
        layout.addView(text);
        if (mLink != null) {
            TextView link = new TextView(getActivity());
            link.setText(mLinkTitle != null ? mLinkTitle : mLink);
            layout.addView(link);
        }
        if (mImages != null && mImages.length > 0) {
            ImageView image = new ImageView(getActivity());
            // Only the first image is shown; the VK SDK's dialog shows every attached image.
            image.setImageBitmap(mImages[0].mImageData);
            layout.addView(image);
        }
        return new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton("Send", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        send();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mListener.onVkShareCancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        mListener.onVkShareCancel();
    }

    private void send() {
        if (mImages == null || mImages.length == 0) {
            post(null);
            return;
        }
        // Only the first image is uploaded, where the VK SDK's dialog uploads each attached image
        // before posting.
        VKApi.uploadWallPhotoRequest(mImages[0], 0L, 0).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                try {
                    JSONObject photo = response.json.getJSONArray("response").getJSONObject(0);
                    post("photo" + photo.getString("owner_id") + "_" + photo.getString("id"));
                } catch (JSONException e) {
                    mListener.onVkShareCancel();
                }
            }

            @Override
            public void onError(VKError error) {
                mListener.onVkShareCancel();
            }
        });
    }

    private void post(String photoId) {
        VKParameters parameters = new VKParameters();
        if (mText != null) {
            parameters.put("message", mText.toString());
        }
        String attachments = mLink != null ? mLink : "";
        if (photoId != null) {
            attachments += (attachments.isEmpty() ? "" : ",") + photoId;
        }
        parameters.put("attachments", attachments);
        VKApi.wall().post(parameters).executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                mListener.onVkShareComplete(response.json.optJSONObject("response").optInt("post_id"));
            }

            @Override
            public void onError(VKError error) {
                mListener.onVkShareCancel();
            }
        });
    }
}
