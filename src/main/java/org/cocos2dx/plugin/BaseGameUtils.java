package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.GamesActivityResultCodes;

import java.util.HashMap;

/**
 * Sign-in helpers for PluginGameServices: the resolution flow and its failure dialogs.
 */
public class BaseGameUtils {
    /**
     * Starts the result's resolution for requestCode and returns true. When starting it fails, the
     * client connects again and false is returned; with no resolution an error dialog shows
     * fallbackErrorMessage and false is returned.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client,
            ConnectionResult result, int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        showAlert(activity, fallbackErrorMessage);
        return false;
    }

    /**
     * Shows the message for the sign-in activity's failed result: messages' "sign_in_failed",
     * "license_failed" or "app_misconfigured" for those result codes, "signin_failure" for any other.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actResp,
            HashMap<String, String> messages) {
        String key;
        switch (actResp) {
            case GamesActivityResultCodes.RESULT_SIGN_IN_FAILED:
                key = "sign_in_failed";
                break;
            case GamesActivityResultCodes.RESULT_LICENSE_FAILED:
                key = "license_failed";
                break;
            case GamesActivityResultCodes.RESULT_APP_MISCONFIGURED:
                key = "app_misconfigured";
                break;
            default:
                key = "signin_failure";
                break;
        }
        showAlert(activity, messages.get(key));
    }

    private static void showAlert(Activity activity, String message) {
        new AlertDialog.Builder(activity).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).show();
    }
}
