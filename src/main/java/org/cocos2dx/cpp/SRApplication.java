/*
 * Application entry class that only runs the base multidex application startup.
 */
package org.cocos2dx.cpp;

import android.support.multidex.MultiDexApplication;

public class SRApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
