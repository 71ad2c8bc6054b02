/*
 * Stand-in for the Cocos2d-x engine's Lua-Java bridge (org.cocos2dx.lib). There is no Lua VM
 * here, so a call of a Lua global function is written to the log under the tag "Lua".
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaGlobalFunctionWithString(String name, String value) {
        Log.i("Lua", name + "(" + value + ")");
        return 0;
    }
}
