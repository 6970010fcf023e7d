/*
 * Stand-in for the Cocos2d-x engine's activity. The engine, its GL view and its Lua state are not
 * here; this is a plain Activity whose GL-thread tasks run on the UI thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /**
     * There is no GL thread here, so the task runs on the UI thread.
     */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
