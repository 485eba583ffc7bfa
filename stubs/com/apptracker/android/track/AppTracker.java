// Stand-in for LeadBolt's AppTracker (the ad service is not on these machines): a session starts with a
// key; with one, a module loads and shows, or is cached, and the one on show closes when destroyed.
// Answers come on the main looper.
package com.apptracker.android.track;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apptracker.android.listener.AppModuleListener;

public final class AppTracker {
    private static Context sSession;
    private static AppModuleListener sListener;
    private static String sModuleOnShow;

    public static void startSession(Context context, String key) {
        if (key != null && !key.isEmpty()) {
            sSession = context.getApplicationContext();
        }
    }

    public static void setModuleListener(AppModuleListener listener) {
        sListener = listener;
    }

    public static void loadModule(Context context, final String placement) {
        load(context, placement, false);
    }

    public static void loadModuleToCache(Context context, final String placement) {
        load(context, placement, true);
    }

    private static void load(Context context, final String placement, final boolean toCache) {
        final boolean session = sSession != null && sSession == context.getApplicationContext();
        final AppModuleListener listener = sListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!session) {
                    listener.onModuleFailed(placement, "No session: startSession needs an API key", false);
                } else if (toCache) {
                    listener.onModuleCached(placement);
                } else {
                    sModuleOnShow = placement;
                    listener.onModuleLoaded(placement);
                }
            }
        });
    }

    public static void destroyModule() {
        final String placement = sModuleOnShow;
        final AppModuleListener listener = sListener;
        sModuleOnShow = null;
        if (placement == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onModuleClosed(placement, false);
            }
        });
    }
}
