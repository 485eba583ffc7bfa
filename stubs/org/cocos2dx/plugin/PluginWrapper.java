// Stand-in for cocos2d-x plugin-x's PluginWrapper (the engine's side of the plug-in bridge): it holds
// the game's activity, creates plug-ins by class name, runs work on the main thread and hands the
// activity's life-cycle events and results to the plug-ins' listeners.
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class PluginWrapper {
    private static Context sContext = null;
    private static Handler sMainThreadHandler = null;
    private static ArrayList<PluginListener> sListeners = new ArrayList<PluginListener>();

    /** The listeners stay while the application does, so a re-created activity keeps them. */
    public static void init(Activity activity) {
        if (sContext == null || sContext.getApplicationContext() != activity.getApplicationContext()) {
            sListeners = new ArrayList<PluginListener>();
        }
        sContext = activity;
        sMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public static Context getContext() {
        return sContext;
    }

    /** What the engine's plug-in manager does: the plug-in's (Context) constructor, given the activity. */
    public static Object initPlugin(String className) throws ReflectiveOperationException {
        return Class.forName(className).getConstructor(Context.class).newInstance(sContext);
    }

    public static void runOnMainThread(Runnable r) {
        sMainThreadHandler.post(r);
    }

    public static void addListener(PluginListener listener) {
        sListeners.add(listener);
    }

    /** Every listener sees every result; true when one of them took it. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners)) {
            handled |= listener.onActivityResult(requestCode, resultCode, data);
        }
        return handled;
    }

    public static void onResume() {
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners)) {
            listener.onResume();
        }
    }

    public static void onPause() {
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners)) {
            listener.onPause();
        }
    }

    public static void onDestroy() {
        for (PluginListener listener : new ArrayList<PluginListener>(sListeners)) {
            listener.onDestroy();
        }
    }
}
