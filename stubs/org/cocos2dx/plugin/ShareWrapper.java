// Stand-in for cocos2d-x plugin-x's ShareWrapper, which hands a share plug-in's results to the
// engine's native listener: here the result is logged (tag ShareWrapper) for the host to read.
package org.cocos2dx.plugin;

import android.util.Log;

public class ShareWrapper {
    public static void onShareResult(InterfaceShare obj, int ret, String msg) {
        Log.i("ShareWrapper", obj.getClass().getSimpleName() + " " + ret + " " + msg);
    }
}
