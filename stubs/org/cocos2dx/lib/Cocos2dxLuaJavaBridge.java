/*
 * Stand-in for the Cocos2d-x Lua bridge. There is no Lua state here: every call that Lua would
 * receive is logged as name(value) under the tag "LuaBridge", so a run can see them.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

    public static final String TAG = "LuaBridge";

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + "(" + value + ")");
        return 0;
    }
}
