/*
 * Registers in Robolectric's package manager the other apps that posts are handed to.
 * installActivity adds one activity with an intent filter for an action and MIME types.
 * installFacebookApp builds the Facebook app from two such activities plus a content provider that
 * answers protocol versions. Tests call these on the game's activity before sharing, so the
 * plug-in can find the apps when it resolves its intents.
 */
package com.caldador.social;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;


import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/** The device's part: the other apps that the share dialog hands posts to. */
public class Device {
    /** Installs an app's activity that takes the action for the MIME types. */
    public static void installActivity(Context context, String packageName, String className, String action, String... types) throws Exception {
        // The component is registered first so the filter added below has an activity to attach
        // to; going by the method's name, a second call for the same class adds no second
        // activity.
        ComponentName component = new ComponentName(packageName, className);
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit intents sent with startActivity carry the DEFAULT category, so a filter without
        // it would never match them.
        filter.addCategory("android.intent.category.DEFAULT");
        // With no types the filter matches the action with no data type, which is how both
        // Facebook activities below are installed.
        for (String type : types) {
            filter.addDataType(type);
        }
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /** The Facebook app's platform: it answers the protocol versions it speaks. */
    public static class FacebookPlatformProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Every query gets the same single column, version, with eleven fixed rows in
            // descending order, whatever the URI, projection or selection.
            MatrixCursor versions = new MatrixCursor(new String[] {"version"});
            for (int version : new int[] {20141218, 20141107, 20141028, 20141001, 20140701, 20140324, 20140204, 20131107, 20130618, 20130502, 20121101}) {
                versions.addRow(new Object[] {version});
            }
            return versions;
        }

        /**
         * The provider only answers queries: type, insert, delete and update return null or zero
         * and change nothing.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** The Facebook app on an emulator (a "generic" build, where the SDK skips its signature check). */
    public static void installFacebookApp(Context context) throws Exception {
        // BRAND is a final static field, so it is set through ReflectionHelpers rather than by
        // assignment.
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "generic");
        // The debuggable flag is OR-ed in, so the application's other flags are kept.
        context.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        // PlatformActivity takes the native share requests; ProxyAuth is the activity that the
        // Facebook log-in test expects LoginActivity to start.
        installActivity(context, "com.facebook.katana", "com.facebook.katana.PlatformActivity", "com.facebook.platform.PLATFORM_ACTIVITY");
        installActivity(context, "com.facebook.katana", "com.facebook.katana.ProxyAuth", "com.facebook.katana.ProxyAuth");
        // Registering the provider under this authority is what lets a version query for the
        // Facebook app reach FacebookPlatformProvider.query.
        Robolectric.setupContentProvider(FacebookPlatformProvider.class, "com.facebook.katana.provider.PlatformProvider");
    }
}
