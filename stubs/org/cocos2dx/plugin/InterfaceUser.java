// Stand-in for cocos2d-x plugin-x's InterfaceUser: the methods the engine calls on a user plug-in.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {
    public void configDeveloperInfo(Hashtable<String, String> devInfo);

    public void login();

    public void logout();

    public boolean isLogined();

    public String getSessionID();

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
