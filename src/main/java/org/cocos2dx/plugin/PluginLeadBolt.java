/*
 * Adapts the AppTracker SDK to the plugin framework's ads interface. configDeveloperInfo starts an
 * AppTracker session with the "ApiKey" value and registers an LBNewAdsListener built around this
 * instance. showAds and hideAds post their SDK calls to the main thread through PluginWrapper:
 * they load a placement directly or into the cache according to "AdMode", or destroy the module.
 * The points and debug-mode calls only log.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.apptracker.android.track.AppTracker;

import java.util.Hashtable;

public class PluginLeadBolt implements InterfaceAds {
	
	static final String kPluginVersion = "1.0";
	static final String kSDKVersion = "5.1";
	
	private enum AdMode {
		AUTO,
		PRELOAD,
		PRESENT
	}

    public PluginLeadBolt(Context context) {
    	
    }

    /**
     * Returns null when PluginWrapper's context is not an Activity; every caller here dereferences
     * the result at once, so the wrapper context must be an Activity.
     */
    private Activity getActivity() {
    	Context context = PluginWrapper.getContext();
    	if (context instanceof Activity) {
    		return (Activity)context;
    	}
    	
    	Log.e("PluginLeadBolt", "Invalid context!");
    	return null;
    }
    
    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
    	String key = devInfo.get("ApiKey");
    	// A session is started only when "ApiKey" is present, but the module listener below is
    	// registered either way.
    	if (key != null) {
			AppTracker.startSession(getActivity().getApplicationContext(),	key);
    	}
    	
		AppTracker.setModuleListener(new LBNewAdsListener(this));
    }
    
    public void showAds(final Hashtable<String, String> curAdsInfo, int dir) {
    	PluginWrapper.runOnMainThread(new Runnable() {			
			public void run() {
				String placement = curAdsInfo.get("Placement");
				
				AdMode mode = adModeFromString(curAdsInfo.get("AdMode"));
				// A missing or unknown "AdMode" maps to AUTO, so it also loads the placement right
				// away; only "preload" goes to the cache.
				if (mode == AdMode.AUTO || mode == AdMode.PRESENT) {
					AppTracker.loadModule(
							getActivity().getApplicationContext(),
							placement
					);
				} else if (mode == AdMode.PRELOAD) {
					AppTracker.loadModuleToCache(
							getActivity().getApplicationContext(),
							placement
					);
				}
			}
		});
    }

    public void hideAds(Hashtable<String, String> adsInfo) {
    	PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				AppTracker.destroyModule();
			}
    	});
    }

    public void queryPoints() {
        Log.v("PluginLeadBolt", "LeadBolt does not support query points!");
    }

    public void spendPoints(int points) {
        Log.v("PluginLeadBolt", "LeadBolt does not support spend points!");
    }

    public void setDebugMode(boolean debug) {
    	Log.v("PluginLeadBolt", "LeadBolt does not support debug mode!");
    }
    
    /**
     * Matching is exact and case-sensitive, so for example "Preload" or "" falls through to AUTO.
     */
    private AdMode adModeFromString(String modeString) {
    	if (modeString != null) {
    		if (modeString.equals("auto")) {
    			return AdMode.AUTO;
    		} else if (modeString.equals("preload")) {
    			return AdMode.PRELOAD;
    		} else if (modeString.equals("present")) {
    			return AdMode.PRESENT;
    		}
    	}
    	
    	return AdMode.AUTO;
    }

	public String getPluginVersion() {
		return kPluginVersion;
	}

	public String getSDKVersion() {
		return kSDKVersion;
	}
}
