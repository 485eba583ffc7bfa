// Stand-in for cocos2d-x plugin-x's PluginListener: what a plug-in registers with PluginWrapper to
// hear of the activity's life cycle and results.
package org.cocos2dx.plugin;

import android.content.Intent;

public interface PluginListener {
    public void onResume();

    public void onPause();

    public void onDestroy();

    public boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
