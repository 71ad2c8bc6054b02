/*
 * Stand-in for DataEye's analytics agent (com.dataeye), which is not served by any registry:
 * there is no analytics service here, so each call does nothing.
 */
package com.dataeye;

import android.content.Context;

public class DCAgent {
    public static void setReportMode(int mode) {
    }

    public static void initConfig(Context context, String appId, String channelId) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
