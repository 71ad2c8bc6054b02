/*
 * Connects Lua code running on the Cocos2d-x GL thread to the RongIM chat client. Each call from
 * Lua is posted to the Android UI thread through the stored activity, where it drives
 * RongIMClient. Login results and received text or voice messages are posted back to the GL thread
 * and passed to global Lua functions as strings. setContext must run first, because every method
 * dereferences the shared activity. The room and send methods do nothing while the shared
 * rongImClient is null, and it stays null until chatLoginWithRcToken's connect call returns a
 * client.
 */
package com.velberia.kdfs;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LuaJBridge {
	
	public static Context mContext;
	/**
	 * Set from the return value of RongIMClient.connect, not in the success callback, so it can be
	 * non-null before the login has succeeded; every join, leave and send path checks it for null.
	 */
	static RongIMClient rongImClient = null;
	/**
	 * Activity used to post work to the UI thread (runOnUiThread) and to the Lua/GL thread
	 * (runOnGLThread); it is null until setContext, so any other method called earlier throws
	 * NullPointerException.
	 */
	static Cocos2dxActivity context = null;
	
	public static void setContext(Cocos2dxActivity context_)
	{
		context = context_;
	}
	
	/**
	 * 使用Rong token进行连接，连接成功后设置消息监听
	 * @param rcToken
	 */
	public static void chatLoginWithRcToken(final String rcToken)
	{	
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				try
				{
					Log.v("debug","rcToken............"+rcToken);
					// connect returns the client at once and reports the outcome later through the
					// callback, so rongImClient is stored before success or failure is known.
					rongImClient = RongIMClient.connect(rcToken, new RongIMClient.ConnectCallback(){
					
					    @Override
					    public void onSuccess(String userId) {
					        // 此处处理连接成功。
					    	context.runOnGLThread(new Runnable() {			
								@Override
								public void run() {
						            Log.v("debug","chatLoginWithRcToken success");
									// Lua hears of success through andrCallBackJoinChatRoom with
									// the string "success"; the receive listener is registered
									// only here, so no messages reach Lua until a login succeeds.
									Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("andrCallBackJoinChatRoom", "success");
									 //设置 OnReceiveMessageListener 监听，监听收到的消息。
						            rongImClient.setOnReceiveMessageListener(onReceiveMessageListener);
								}
							});						
					    	
					        
					    }
					
					    @Override
					    public void onError(RongIMClient.ConnectCallback.ErrorCode errorCode) {
					        //此处处理连接错误。
					    	Log.v("debug","chatLoginWithRcToken error"+ errorCode.getMessage());

							// A failed login is only logged; no Lua function is called, so the Lua
							// side gets no failure notice.
							context.runOnGLThread(new Runnable() {			
								@Override
								public void run() {
						            Log.v("debug","chatLoginWithRcToken error");
								}
							});					    	
					    }
				    });
					
					
				 }catch (Exception e){
					 // Any exception from connect is printed and swallowed, leaving rongImClient
					 // as it was.
					 e.printStackTrace();
				 }
			}
		});		
	}
	
	public static void joinChatRoom(final String chatRoomId)
	{
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Before login this returns silently, and in both outcomes the posted GL runnables
				// are empty, so Lua never learns whether the join worked.
				if (rongImClient != null)
				{
					rongImClient.joinChatRoom(chatRoomId, 1, new RongIMClient.OperationCallback() {
					    @Override
					    public void onSuccess() {
					    	context.runOnGLThread(new Runnable() {			
								@Override
								public void run() {
								}
							});								        
					    }

					    @Override
					    public void onError(ErrorCode errorCode) {
					        Log.w("RongIMClient.joinChatRoom", "onError:" + errorCode.getMessage());
					    	context.runOnGLThread(new Runnable() {			
								@Override
								public void run() {
								}
							});					        
					    }
				    });
					
				}			
			}
		});		
	}

	public static void leaveChatRoom(final String chatRoomId)
	{
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if (rongImClient != null)
				{
					rongImClient.quitChatRoom(chatRoomId, new RongIMClient.OperationCallback() {
					    @Override
					    public void onSuccess() {
					    	context.runOnGLThread(new Runnable() {			
								@Override
								public void run() {
								}
							});								        
					    }

					    @Override
					    public void onError(ErrorCode errorCode) {
					        // Quit errors are logged under the same tag that joinChatRoom uses.
					        Log.w("RongIMClient.joinChatRoom", "onError:" + errorCode.getMessage());
					    	context.runOnGLThread(new Runnable() {			
								@Override
								public void run() {
								}
							});					        
					    }
				    });
					
				}			
			}
		});		
	}
	
	/**
	 * 发送聊天消息到聊天室chatroomid
	 * @param name
	 * @param sex
	 * @param level
	 * @param chatroomid
	 * @param content
	 */
	public static void sendMessageToChatRoom(String name, int sex, int level, final String chatroomid, String content)
	{
		// The extra field packs sender data as name:sex:level, which onReceived splits on ':' to
		// rebuild it; e.g. name "Ann", sex 2, level 15 gives "Ann:2:15". A colon inside the name
		// shifts the later fields on the receiving side.
		final TextMessage textMessage = TextMessage.obtain(content);  
	    textMessage.setExtra(name+":"+sex+":"+level);   // ---- > 既是所需要传有的参数。（扩张的字段）  
	    textMessage.setPushContent("");
	    
	    // The message is built on the calling thread and handed to the UI-thread runnable.
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if (rongImClient != null)
				{
					// Chat-room messages use the room id as the target; the send outcome is logged
					// on error but never passed back to Lua.
					rongImClient.sendMessage(RongIMClient.ConversationType.CHATROOM, chatroomid, textMessage, new RongIMClient.SendMessageCallback()
						{
								@Override
								public void onSuccess(int ID)
								{
							    	context.runOnGLThread(new Runnable() {			
										@Override
										public void run() {
											
										}
									});	
								}
		
								@Override
								public void onError(int ID, RongIMClient.SendMessageCallback.ErrorCode errorCode)
								{
									Log.w("RongIMClient.sendMessage", "onError:" + ID + ":"+errorCode.getMessage());
									
							    	context.runOnGLThread(new Runnable() {			
										@Override
										public void run() {															
										}
									});	
									
				    				
								}

								@Override
								public void onProgress(int messageId, int percent) {
									
								}	
						}
					);
				}				
			}
		});	    
	    
	}
	
	/**
	 * 发送聊天消息到buddyId
	 * @param name
	 * @param sex
	 * @param level
	 * @param buddyId
	 * @param content
	 */
	public static void sendMessageToUser(String name, int sex, int level, final String buddyId, String content)
	{	
		// Same packing as sendMessageToChatRoom, but sent as a private conversation to buddyId.
		final TextMessage textMessage = TextMessage.obtain(content);  
	    textMessage.setExtra(name+":"+sex+":"+level);   // ---- > 既是所需要传有的参数。（扩张的字段）  
	    textMessage.setPushContent("");
	    
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				if (rongImClient != null)
				{
					rongImClient.sendMessage(RongIMClient.ConversationType.PRIVATE, buddyId, textMessage, new RongIMClient.SendMessageCallback()
						{
								@Override
								public void onSuccess(int ID)
								{
							    	context.runOnGLThread(new Runnable() {			
										@Override
										public void run() {
											
										}
									});	
								}
		
								@Override
								public void onError(int ID, RongIMClient.SendMessageCallback.ErrorCode errorCode)
								{
									Log.w("RongIMClient.sendMessageToUser ", "onError:" + ID + ":"+errorCode.getMessage());
									
							    	context.runOnGLThread(new Runnable() {			
										@Override
										public void run() {															
										}
									});	
									
				    				
								}

								@Override
								public void onProgress(int messageId, int percent) {
									
								}	
						}
					);
				}				
			}
		});
		
	}
	
	// 开始录音
	public static void chatRecord()
	{
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				// Recording is started on the UI thread; sending later reads the audio from
				// AudioFileFunc.getAMRFilePath().
				MediaRecordFunc.getInstance().startRecordAndFile();				
			}
			});
	}
	
	/**
	 * 发送语音消息到buddyId
	 * @param senderName
	 * @param senderSex
	 * @param senderLevel
	 * @param buddyId
	 * @param conversationType
	 * @param saveRecordName
	 */
	public static void sendVoiceMsg(final String senderName, final int senderSex, final int senderLevel, final String buddyId, final int conversationType, final String saveRecordName)
	{
		
		context.runOnUiThread(new Runnable() {			
			@Override
			public void run() {

				Uri audioUri = Uri.parse(AudioFileFunc.getAMRFilePath());
				// The duration argument is the fixed value 50, not the measured length of the
				// recording.
				VoiceMessage voiceMessage = VoiceMessage.obtain(audioUri,50);
				
				// Voice extras carry a fourth field, saveRecordName; the receiver uses it as the
				// file name, or builds one from sender id and receive time when it is empty.
				String userInfo = senderName + ":" + senderSex + ":" + senderLevel + ":" + saveRecordName;
				voiceMessage.setExtra(userInfo);   // ---- > 既是所需要传有的参数。（扩张的字段）  
			    
			    
				// conversationType 1 sends to a chat room and 0 to a private chat; any other value
				// sends nothing. Both send callbacks are empty, so results are not reported.
				if (conversationType == 1) // 聊天室频道
				{
					if (rongImClient != null)
					{
						rongImClient.sendMessage(RongIMClient.ConversationType.CHATROOM, buddyId, voiceMessage, new RongIMClient.SendMessageCallback()
							{
									@Override
									public void onSuccess(int ID)
									{
									}
			
									@Override
									public void onError(int ID, RongIMClient.SendMessageCallback.ErrorCode errorCode)
									{
									}

									@Override
									public void onProgress(int messageId, int percent) {
										
									}									
							}
						);
					}					
				}
				else if (conversationType == 0) //私聊频道
				{
					if (rongImClient != null)
					{
						rongImClient.sendMessage(RongIMClient.ConversationType.PRIVATE, buddyId, voiceMessage, new RongIMClient.SendMessageCallback()
							{
									@Override
									public void onSuccess(int ID)
									{
									}
			
									@Override
									public void onError(int ID, RongIMClient.SendMessageCallback.ErrorCode errorCode)
									{
									}

									@Override
									public void onProgress(int messageId, int percent) {
										
									}									
							}
						);
					}					
				}
			}
		});
		
	}
	
	
	// 获取到收到消息后的回调函数
	static RongIMClient.OnReceiveMessageListener onReceiveMessageListener = new RongIMClient.OnReceiveMessageListener() {
	    // Registered in the connect success callback. Each message is moved to the UI thread,
	    // flattened into one string and posted to the GL thread, where the conversation type
	    // chooses the Lua function.
	    @Override
	    /**
	     * 收到消息的处理。
	     * @param message 收到的消息实体。
	     * @param left    剩余未拉取消息数目。
	     */
	    public void onReceived(final RongIMClient.Message message, int left) {
			context.runOnUiThread(new Runnable() {			
				@Override
				public void run() {
						// Declared final because the GL-thread runnables below capture it.
						final RongIMClient.ConversationType convType = message.getConversationType();
						long created = message.getReceivedTime();
						String senderId = message.getSenderUserId();
						String targetId = message.getTargetId();
						// Only text and voice content are handled; any other content type produces
						// no Lua call.
						if (message.getContent() instanceof TextMessage) {
						    TextMessage textMessage = (TextMessage)message.getContent();
				            Log.d("onReceived","TextMessage---收收收收--接收到一条【文字消息】-----" + textMessage.getContent() + ",getExtra:" + textMessage.getExtra());
				            Log.d("onReceived","TextMessage---收收收收--接收到一条【文字消息】getPushContent-----" + textMessage.getPushContent());
				            
				            
				            String userInfoStr = textMessage.getExtra();
				            String senderName = "";
				            String senderSex = "";
				            String senderLevel = "";
				            // A null or empty extra leaves name, sex and level empty, and the checks
				            // below then replace them with 无名氏, "1" and "10".
				            if(userInfoStr != null && !userInfoStr.isEmpty())
				            {
				            	// 名字:senderSex:level
					            String [] userInfos = userInfoStr.split(":");
					            // E.g. extra "Ann:2:15" gives name "Ann", sex "2" and level "15";
					            // extra "Ann" alone leaves sex and level empty until the defaults
					            // below apply.
					            senderName = userInfos[0];
					            if (userInfos.length > 1) senderSex = userInfos[1];
					            if (userInfos.length > 2) senderLevel = userInfos[2];				            	
				            }
				            
				            if (senderName == null  || senderName.isEmpty())  senderName = "无名氏";
				            if (senderSex == null || senderSex.isEmpty()) senderSex = "1";
				            if (senderLevel == null || senderLevel.isEmpty()) senderLevel = "10";

				            String messageId = "1"; // 消息类型编号：1 文字，2 语音
				            String messageContent = textMessage.getContent();
				            long recordTime = 0;
				            String saveRecordName = "";

				            // Ten fields joined by "!#!": type, name, sex, level, receive time,
				            // sender id, target id, text, record time, record file name. Text
				            // messages always send 0 for record time and an empty file name, so
				            // Lua can split every message the same way.
				            final String param = messageId + "!#!" + senderName + "!#!" + senderSex + "!#!" + senderLevel + "!#!"   // 玩家的信息
				            		+ created + "!#!" + senderId + "!#!" + targetId + "!#!"  // 发送者Id 和 目标Id
				            		+ messageContent + "!#!" + recordTime + "!#!" + saveRecordName;  // 消息内容、录音时长、录音文件名
				            
							context.runOnGLThread(new Runnable() {			
								@Override
								public void run() {
				            		// Chat-room messages go to andrCallBackChatRoomMsgRecive and
				            		// private ones to andrCallBackDialogMsgRecive; any other
				            		// conversation type is dropped.
				            		if (convType == RongIMClient.ConversationType.CHATROOM)
									{
							            Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("andrCallBackChatRoomMsgRecive", param);
									}
				            		else if (convType == RongIMClient.ConversationType.PRIVATE)
					            	{
					            		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("andrCallBackDialogMsgRecive", param);
					            	}									
								}
							});	

				            
						} else {	 // 语音消息 或 录音消息
							
							if (message.getContent() instanceof VoiceMessage) {
								VoiceMessage voiceMessage = (VoiceMessage)message.getContent();
								long recordTime = voiceMessage.getDuration();
								Log.d("onReceived", "VoiceMessage--收收收收--接收到一条【语音消息】-----" + voiceMessage.getUri());
								Log.e("onReceived", "VoiceMessage--收收收收--接收到一条【语音消息】 voiceMessage.getExtra-----" + voiceMessage.getExtra());
								
								String userInfoStr = voiceMessage.getExtra();
					            String senderName = "";
					            // Unlike the text path, these start values stand when the extra is
					            // null or empty, because the checks below only replace null. Lua
					            // then receives an empty name with sex "0" and level "0".
					            String senderSex = "0";
					            String senderLevel = "0";
					            String saveRecordName = "";
					            if(userInfoStr != null && !userInfoStr.isEmpty())
					            {
					            	// 名字:senderSex:level:录音文件名
						            String [] userInfos = userInfoStr.split(":");
						            senderName = userInfos[0];
						            if (userInfos.length > 1) senderSex = userInfos[1];
						            if (userInfos.length > 2) senderLevel = userInfos[2];	
						            if (userInfos.length > 3) saveRecordName = userInfos[3];
					            }
					            
					            if (senderName == null) senderName = "无名氏";
					            if (senderSex == null) senderSex = "1";
					            if (senderLevel == null) senderLevel = "10";

					            // Voice messages put an empty string in the text field, keeping
					            // the same ten-field layout as text messages.
					            String messageId = "2"; // 消息类型编号：1 文字，2 语音
					            String messageContent = "";
					            // Fallback name is sender id followed by receive time, e.g. sender
					            // "u7" received at 1700 gives "u71700".
					            if (saveRecordName == null || saveRecordName.isEmpty()) saveRecordName = senderId + created;

					            final String param = messageId + "!#!" + senderName + "!#!" + senderSex + "!#!" + senderLevel + "!#!"   // 玩家的信息
					            		+ created + "!#!" + senderId + "!#!" + targetId + "!#!"  // 发送者Id 和 目标Id
					            		+ messageContent + "!#!" + recordTime + "!#!" + saveRecordName;  // 消息内容、录音时长、录音文件名

								//回调LUA函数
								context.runOnGLThread(new Runnable() {			
									@Override
									public void run() {
					            		if (convType == RongIMClient.ConversationType.CHATROOM)
										{	
											// Same dispatch by conversation type as for text
											// messages, so Lua gets both kinds through the same
											// two functions.
											Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("andrCallBackChatRoomMsgRecive", param);
										}
					            		else if (convType == RongIMClient.ConversationType.PRIVATE)
						            	{
						            		Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("andrCallBackDialogMsgRecive", param);
						            	}
									}
								});	
					 
							} 
						}
						
				}
			 });		
	    }
	};
	
}
