// Stand-in for cocos2d-x plugin-x's InterfaceShare: the methods the engine calls on a share plug-in.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceShare {
    public void configDeveloperInfo(Hashtable<String, String> devInfo);

    public void share(Hashtable<String, String> shareInfo);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
