/*
 * Stand-in for 360's login screen (com.qihoo.gamecenter.sdk), which is a sign-in service and is
 * not rebuilt here: an empty activity. Matrix.finishLogin hands on the result that the screen
 * would give.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
