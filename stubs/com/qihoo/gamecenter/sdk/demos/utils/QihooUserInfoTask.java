/*
 * Stand-in for the 360 SDK demo's request to the game's own app server for user info
 * (com.qihoo.gamecenter.sdk). There is no such server here and no job reaches this class
 * (Kdfs.getUserInfo has no caller), so a request is never answered.
 */
package com.qihoo.gamecenter.sdk.demos.utils;

import android.content.Context;

public class QihooUserInfoTask {
    public static QihooUserInfoTask newInstance() {
        return new QihooUserInfoTask();
    }

    public void doRequest(Context context, String accessToken, String appKey,
            QihooUserInfoListener listener) {
    }

    public void doCancel() {
    }
}
