// Stand-in for LeadBolt's AppTracker (the ad service is not on these machines): a session starts with a
// key; with one and an active network (ConnectivityManager), a module loads and shows on its own
// full-screen module screen (AppModuleActivity), or is cached; without a network a load fails with
// network true. A tap on the module screen gives onModuleClicked; closing it (its Close button, Back,
// or destroyModule) gives onModuleClosed, completed when it had been on screen for its whole length
// (MODULE_LENGTH_MS of main-looper time). Answers come on the main looper.
package com.apptracker.android.track;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.apptracker.android.listener.AppModuleListener;

public final class AppTracker {
    static final long MODULE_LENGTH_MS = 15000;

    private static Context sSession;
    private static AppModuleListener sListener;
    private static String sModuleOnShow;
    private static Activity sModuleScreen;
    private static long sModuleShownAt;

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

    private static void load(final Context context, final String placement, final boolean toCache) {
        final boolean session = sSession != null && sSession == context.getApplicationContext();
        final AppModuleListener listener = sListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (!session) {
                    listener.onModuleFailed(placement, "No session: startSession needs an API key", false);
                } else if (network == null || !network.isConnected()) {
                    listener.onModuleFailed(placement, "No network", true);
                } else if (toCache) {
                    listener.onModuleCached(placement);
                } else {
                    sModuleOnShow = placement;
                    sModuleScreen = null;
                    context.startActivity(new Intent(context, AppModuleActivity.class)
                            .putExtra(AppModuleActivity.EXTRA_PLACEMENT, placement)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    listener.onModuleLoaded(placement);
                }
            }
        });
    }

    /** The module screen is on show; false when its module was closed before it appeared. */
    static boolean moduleScreenShown(Activity screen) {
        if (sModuleOnShow == null) {
            return false;
        }
        sModuleScreen = screen;
        sModuleShownAt = SystemClock.uptimeMillis();
        return true;
    }

    static void moduleClicked(String placement) {
        sListener.onModuleClicked(placement);
    }

    public static void destroyModule() {
        final String placement = sModuleOnShow;
        final AppModuleListener listener = sListener;
        final boolean completed = sModuleScreen != null && SystemClock.uptimeMillis() - sModuleShownAt >= MODULE_LENGTH_MS;
        Activity screen = sModuleScreen;
        sModuleOnShow = null;
        sModuleScreen = null;
        if (placement == null) {
            return;
        }
        if (screen != null) {
            screen.finish();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onModuleClosed(placement, completed);
            }
        });
    }
}
