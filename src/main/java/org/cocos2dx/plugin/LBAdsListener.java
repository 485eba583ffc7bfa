/*
 * Base ad listener that holds the plugin sender and section ID its subclasses report with.
 */
package org.cocos2dx.plugin;

public class LBAdsListener {
    protected static final int kAdsClicked = 100;

    protected String _sectionId;
    protected PluginLeadBolt _sender;

    public LBAdsListener(PluginLeadBolt sender, String sectionId) {
        _sender = sender;
        _sectionId = sectionId;
    }
}
