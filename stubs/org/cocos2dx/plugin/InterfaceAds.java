// Stand-in for cocos2d-x plugin-x's InterfaceAds: the methods the engine calls on an ads plug-in.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAds {
    public void configDeveloperInfo(Hashtable<String, String> devInfo);

    public void showAds(Hashtable<String, String> adsInfo, int pos);

    public void hideAds(Hashtable<String, String> adsInfo);

    public void queryPoints();

    public void spendPoints(int points);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
