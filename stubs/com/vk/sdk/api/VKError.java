// Stand-in for the VK SDK 1.x's VKError: a failed sign-in or API request. For a captcha the API asked
// for, answerCaptcha sends the request again with the answer.
package com.vk.sdk.api;

public class VKError {
    public static final int VK_CANCELED = -102;
    public static final int VK_API_ERROR = -101;

    public int errorCode;
    public String errorMessage;
    public String captchaSid;
    public VKRequest request;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public void answerCaptcha(String userEnteredCode) {
        if (request != null) {
            request.parameters.put("captcha_sid", captchaSid);
            request.parameters.put("captcha_key", userEnteredCode);
            request.repeat();
        }
    }
}
