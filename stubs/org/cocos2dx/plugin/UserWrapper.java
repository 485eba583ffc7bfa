// Stand-in for cocos2d-x plugin-x's UserWrapper, which hands a user plug-in's results to the engine's
// native listener: here the result is logged (tag UserWrapper) for the host to read.
package org.cocos2dx.plugin;

import android.util.Log;

public class UserWrapper {
    public static final int ACTION_RET_LOGIN_SUCCEED = 0;
    public static final int ACTION_RET_LOGIN_FAILED = 1;
    public static final int ACTION_RET_LOGOUT_SUCCEED = 2;

    public static void onActionResult(InterfaceUser obj, int ret, String msg) {
        Log.i("UserWrapper", obj.getClass().getSimpleName() + " " + ret + " " + msg);
    }
}
