// Stand-in for the VK SDK 1.x's VKCaptchaDialog: asks for the captcha that an API request needs and
// answers it; Cancel (or Back) passes the error to the request's own listener, so the request fails.
package com.vk.sdk.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.vk.sdk.VKUIHelper;
import com.vk.sdk.api.VKError;

public class VKCaptchaDialog {
    private final VKError mCaptchaError;

    public VKCaptchaDialog(VKError captchaError) {
        mCaptchaError = captchaError;
    }

    public void show() {
        final EditText answer = new EditText(VKUIHelper.getTopActivity());
        new AlertDialog.Builder(VKUIHelper.getTopActivity())
                .setTitle("Enter the code")
                .setView(answer)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCaptchaError.answerCaptcha(answer.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mCaptchaError.request.requestListener.onError(mCaptchaError);
                    }
                })
                .show();
    }
}
