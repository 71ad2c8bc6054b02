/*
 * Stand-in for AnySDK's PluginWrapper (com.anysdk.framework), which is not served by any
 * registry: it has no plug-ins to hand the activity's calls on to, so each call does nothing.
 */
package com.anysdk.framework;

import android.content.Context;
import android.content.Intent;

public class PluginWrapper {
    public static void init(Context context) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onDestroy() {
    }

    public static void onStop() {
    }

    public static void onRestart() {
    }

    public static void onNewIntent(Intent intent) {
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
