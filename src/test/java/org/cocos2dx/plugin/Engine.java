package org.cocos2dx.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;

/** The engine's part in the tests: the game's activity, plug-ins made by class name, their results. */
public class Engine {
    public static AppActivity launch() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // The device's identity, which every real device has.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        return activity;
    }

    @SuppressWarnings("unchecked")
    public static <T> T plugin(String className) throws Exception {
        return (T) PluginWrapper.initPlugin("org.cocos2dx.plugin." + className);
    }

    public static Hashtable<String, String> info(String... keysAndValues) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            info.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return info;
    }

    /** A JSONObject of strings, as the engine passes parameters. */
    public static JSONObject json(String... keysAndValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            json.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return json;
    }

    /** A PNG file of a plain 8x6 image, as the game writes its screenshots. */
    public static File pngFile(Context context, String name) throws IOException {
        File png = new File(context.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return png;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that goes through other threads. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = SystemClock.uptimeMillis() + 10000;
        idle();
        while (!condition.call()) {
            if (SystemClock.uptimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /** What reached a wrapper (AdsWrapper, UserWrapper, ShareWrapper): "<code> <message>" each. */
    public static List<String> results(String wrapper) {
        List<String> results = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(wrapper)) {
            results.add(item.msg.substring(item.msg.indexOf(' ') + 1));
        }
        return results;
    }
}
