/*
 * Stores the Cocos2d-x activity passed to setContext; getChannelName has an empty body and returns
 * nothing.
 */
package com.velberia.kdfs;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;

public class LuaJChannelBridge {
	
	public static Context mContext;
	private static Cocos2dxActivity context = null;
	
	public static void setContext(Cocos2dxActivity context_)
	{
		context = context_;
	}
	
	public static void getChannelName()
	{
		
	}

}
