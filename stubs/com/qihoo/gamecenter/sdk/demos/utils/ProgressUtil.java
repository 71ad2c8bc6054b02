/*
 * Stand-in for the 360 SDK demo's progress helper (com.qihoo.gamecenter.sdk): shows a
 * cancelable, indeterminate progress dialog.
 */
package com.qihoo.gamecenter.sdk.demos.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {
    public static ProgressDialog show(Context context, int titleId, int messageId,
            DialogInterface.OnCancelListener listener) {
        return ProgressDialog.show(context, context.getString(titleId), context.getString(messageId),
                true, true, listener);
    }
}
