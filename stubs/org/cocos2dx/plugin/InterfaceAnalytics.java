// Stand-in for cocos2d-x plugin-x's InterfaceAnalytics: the methods the engine calls on an analytics
// plug-in.
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceAnalytics {
    public void startSession(String appKey);

    public void stopSession();

    public void setSessionContinueMillis(int millis);

    public void setCaptureUncaughtException(boolean isEnabled);

    public void setDebugMode(boolean isDebugMode);

    public void logError(String errorId, String message);

    public void logEvent(String eventId);

    public void logEvent(String eventId, Hashtable<String, String> paramMap);

    public void logTimedEventBegin(String eventId);

    public void logTimedEventEnd(String eventId);

    public String getSDKVersion();

    public String getPluginVersion();
}
