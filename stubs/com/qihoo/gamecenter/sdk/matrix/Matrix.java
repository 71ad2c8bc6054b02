/*
 * Stand-in for 360 SDK's entry point (com.qihoo.gamecenter.sdk), a sign-in service that is not
 * rebuilt here. execute starts the request's screen and keeps the callback; nothing answers by
 * itself: finishLogin hands a login result to the kept callback, as 360's login screen does when
 * the player is done.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix {
    private static IDispatcherCallback pendingCallback;

    public static void init(Activity activity) {
    }

    /** No app key is issued to this stand-in. */
    public static String getAppKey(Context context) {
        return null;
    }

    public static void execute(Activity activity, Intent intent, IDispatcherCallback callback) {
        pendingCallback = callback;
        activity.startActivity(intent);
    }

    public static void finishLogin(String result) {
        pendingCallback.onFinished(result);
    }
}
