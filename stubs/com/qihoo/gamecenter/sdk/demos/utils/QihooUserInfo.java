/*
 * Stand-in for the 360 SDK demo's user info (com.qihoo.gamecenter.sdk): the id and name of a
 * 360 user, read from the user_me part of a login result.
 */
package com.qihoo.gamecenter.sdk.demos.utils;

import android.text.TextUtils;

import org.json.JSONObject;

public class QihooUserInfo {
    private String id;
    private String name;

    public static QihooUserInfo parseUserInfo(JSONObject json) {
        QihooUserInfo info = new QihooUserInfo();
        info.id = json.optString("id");
        info.name = json.optString("name");
        return info;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
