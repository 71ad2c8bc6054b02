/*
 * Runs a login on the stored activity's UI thread; setContext must come first, since doXinYouLogin
 * uses the activity directly.
 */
package com.velberia.kdfs;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LuaJXinYouBridge {
	public static Context mContext;
	private static Cocos2dxActivity context = null;
	
	public static void setContext(Cocos2dxActivity c) {
		context = c;
	}
	
	public static void doXinYouLogin() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A non-Kdfs activity fails here and is printed, not thrown to the caller.
				try {
					((Kdfs)context).doSdkLogin(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
}
