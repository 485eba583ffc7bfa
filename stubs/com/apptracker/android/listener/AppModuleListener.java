// Stand-in for LeadBolt's AppModuleListener (the ad service is not on these machines).
package com.apptracker.android.listener;

public interface AppModuleListener {
    void onModuleCached(String placement);

    void onModuleClicked(String placement);

    void onModuleClosed(String placement, boolean completed);

    void onModuleFailed(String placement, String reason, boolean network);

    void onModuleLoaded(String placement);
}
