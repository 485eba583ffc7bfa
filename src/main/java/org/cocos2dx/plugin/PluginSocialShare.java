/*
 * Shows a sharing dialog over the host activity and reports the outcome back to the plugin
 * wrapper. Developer keys, log-out texts and the service list are stored by configDeveloperInfo,
 * and share later reads them to build the dialog. So configDeveloperInfo has to run before share.
 * The constructor wires the dialog library to the current activity and forwards activity results
 * to it. Those results arrive through the wrapper's listener.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.caldador.social.SocialPost;
import com.caldador.social.SocialShareDialogFragment;
import com.caldador.social.SocialShareDialogFragment.SharingModeSelection;
import com.caldador.social.SocialUIHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

public class PluginSocialShare implements InterfaceShare {
	private static final String kPluginVersion = "1.0";
	private static final String kSDKVersion = "1.0";

	private String _fbAppId;
	private String _twConsumerKey;
	private String _twConsumerSecret;
	private String _vkAppId;
	private String _logOutMessage;
	private String _logOutYes;
	private String _logOutNo;
	/**
	 * Service names from the comma-separated "services" entry, in the given order. It is replaced
	 * wholesale on each configuration call.
	 */
	private ArrayList<String> _services;

	/**
	 * The context argument is not used. The activity is looked up lazily through PluginWrapper
	 * each time the UI helper asks for one.
	 */
	public PluginSocialShare(Context context) {
		SocialUIHelper.setActivityProvider(new SocialUIHelper.ActivityProvider() {
			@Override
			public FragmentActivity getActivity() {
				return PluginSocialShare.this.getActivity();
			}
		});

		PluginWrapper.addListener(new PluginListener() {
			@Override
			public void onResume() {
			}

			@Override
			public void onPause() {
			}

			@Override
			public void onDestroy() {
			}

			@Override
			public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
				// Every activity result is passed to the UI helper and reported as handled,
				// whatever its request code.
				SocialUIHelper.onActivityResult(requestCode, resultCode, data);
				return true;
			}
		});
	}

	/**
	 * Returns null, after logging, when the wrapper's context is not an Activity.
	 */
	private FragmentActivity getActivity() {
		Context ctx = PluginWrapper.getContext();
		if (ctx instanceof Activity) {
			return (FragmentActivity) ctx;
		}

		Log.e("PluginSocialShare", "Invalid context!");
		return null;
	}

    
    /**
     * Configuration
     */
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		_fbAppId = cpInfo.get("fb_app_id");
		_twConsumerKey = cpInfo.get("tw_consumer_key");
		_twConsumerSecret = cpInfo.get("tw_consumer_secret");
		_vkAppId = cpInfo.get("vk_app_id");
		_logOutMessage = cpInfo.get("log_out_message");
		_logOutYes = cpInfo.get("log_out_yes");
		_logOutNo = cpInfo.get("log_out_no");

		// The split does not trim entries, so "a, b" yields "a" and " b".
		List<String> servicesList = Arrays.asList(cpInfo.get("services").split(","));
		_services = new ArrayList<String>();
		_services.addAll(servicesList);
	}
    
	@Override
	public void share(Hashtable<String, String> cpInfo) {
		String title = cpInfo.get("title");
		String strMode = cpInfo.get("mode");
		String postMessage = cpInfo.get("message");
        String postShortMessage = cpInfo.get("short_message");
		String postLink = cpInfo.get("link");
		String postImagePath = cpInfo.get("image");

		// A missing or unrecognised mode becomes SILENT_IF_AVAILABLE.
		SharingModeSelection mode = sharingModeSelectionFromString(strMode);
		Bitmap postImage = null;
		// A missing "image" entry leaves the post without an image. BitmapFactory.decodeFile also
		// yields null when the file cannot be decoded.
		if(postImagePath != null) {
			postImage = BitmapFactory.decodeFile(postImagePath);
		}

		SocialPost post = new SocialPost(postMessage, postShortMessage, postImage, postLink);
		SocialShareDialogFragment dialog = new SocialShareDialogFragment(title,
				_services, mode, post);
		dialog.setFacebookKeys(_fbAppId);
		dialog.setTwitterKeys(_twConsumerKey, _twConsumerSecret);
		dialog.setVkontakteKeys(_vkAppId);

		// The custom log-out prompt is applied only when all three texts were configured.
		// Otherwise the dialog keeps its own.
		if(_logOutMessage != null && _logOutYes != null && _logOutNo != null) {
			dialog.setLogOutMessage(_logOutMessage, _logOutYes, _logOutNo);
		}

		// Outcome codes sent to ShareWrapper are 0 for success and 1 for error, both with the
		// service name. A dismissal sends 2 with an empty name.
		dialog.setListener(new SocialShareDialogFragment.Listener() {
			@Override
			public void onShareSuccess(SocialShareDialogFragment sender, SocialPost post, String serviceName) {
				ShareWrapper.onShareResult(PluginSocialShare.this, 0, serviceName);
			}

			@Override
			public void onShareError(SocialShareDialogFragment sender, SocialPost post, String serviceName, String errorMessage, Object userData) {
				ShareWrapper.onShareResult(PluginSocialShare.this, 1, serviceName);
			}

			@Override
			public void onDismissed(SocialShareDialogFragment sender) {
				ShareWrapper.onShareResult(PluginSocialShare.this, 2, "");
			}
		});

		dialog.show(getActivity().getSupportFragmentManager(), "share_dialog");
	}

	/**
	 * Matching is exact and case-sensitive, so "silent_if_logged_in" falls through to the default.
	 */
	private SharingModeSelection sharingModeSelectionFromString(String mode) {
		if(mode == null) {
			return SharingModeSelection.SILENT_IF_AVAILABLE;
		} else if(mode.equals("SILENT_IF_AVAILABLE")) {
			return SharingModeSelection.SILENT_IF_AVAILABLE;
		} else if(mode.equals("SILENT_IF_LOGGED_IN")) {
			return SharingModeSelection.SILENT_IF_LOGGED_IN;
		} else if(mode.equals("ANY_WITHOUT_LOGGING_IN")) {
			return SharingModeSelection.ANY_WITHOUT_LOGGING_IN;
		} else if(mode.equals("WITH_UI_IF_AVAILABLE")) {
			return SharingModeSelection.WITH_UI_IF_AVAILABLE;
		} else {
			return SharingModeSelection.SILENT_IF_AVAILABLE;
		}
	}

	@Override
	public void setDebugMode(boolean debug) {}

	@Override
	public String getSDKVersion() {
		// Both version strings are fixed constants, not read from the library.
		return kSDKVersion;
	}

	@Override
	public String getPluginVersion() {
		return kPluginVersion;
	}
}
