/*
 * Stand-in for the 360 SDK demo's listener (com.qihoo.gamecenter.sdk) of QihooUserInfoTask.
 */
package com.qihoo.gamecenter.sdk.demos.utils;

public interface QihooUserInfoListener {
    void onGotUserInfo(QihooUserInfo userInfo);
}
