/*
 * Tests LuaJBridge against the in-memory RongIMClient stub. Each test starts Kdfs, logs the player
 * in, and connects a second client, friend, which joins a fresh room and appends everything it
 * receives to friendInbox. Messages the bridge sends are checked in friendInbox. Messages friend
 * sends are checked as Lua callback strings from Lua.calls, whose fields are joined by "!#!". Call
 * 0 is always the login's join callback.
 */
package com.velberia.kdfs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConversationType;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LuaJBridgeTest {
    /**
     * One object implementing all three callback types, so test calls can drop their results.
     */
    private static final Ignore IGNORE = new Ignore();

    private String player;
    private String friendId;
    private String room;
    private RongIMClient friend;
    private final List<RongIMClient.Message> friendInbox = new ArrayList<RongIMClient.Message>();

    @Before
    public void startKdfsAndLogIn() {
        // The chat service lives as long as the test JVM, so every test has its own users and room.
        String run = String.valueOf(System.nanoTime());
        // The stub's client and room lists are static and never cleared, so names from an earlier
        // test would still have members and receive copies.
        player = "player" + run;
        friendId = "friend" + run;
        room = "room" + run;
        Robolectric.buildActivity(Kdfs.class).setup();
        LuaJBridge.chatLoginWithRcToken(player);
        // Runs what login posted to the main looper before friend connects and messages start.
        shadowOf(Looper.getMainLooper()).idle();
        friend = RongIMClient.connect(friendId, IGNORE);
        // The stub calls listeners on the sender's thread before sendMessage returns, so the inbox
        // is complete as soon as a send returns.
        friend.setOnReceiveMessageListener((message, left) -> friendInbox.add(message));
        friend.joinChatRoom(room, 1, IGNORE);
    }

    @Test
    public void loginTellsLuaAndListensForMessages() {
        assertEquals(Arrays.asList("andrCallBackJoinChatRoom(success)"), Lua.calls());
        friend.sendMessage(ConversationType.PRIVATE, player, text("hello", "Ann:2:33"), IGNORE);
        // Traced fields: type 1 (text), then Ann, 2 and 33 from the extra, then the time, then
        // sender and target. For a private message the target is the sender's id, so friendId
        // appears twice. Then the text, duration 0, and an empty file name.
        assertEquals("andrCallBackDialogMsgRecive(1!#!Ann!#!2!#!33!#!T!#!" + friendId + "!#!" + friendId + "!#!hello!#!0!#!)",
                withoutTime(Lua.calls().get(1)));
    }

    @Test
    public void joinedRoomMessagesReachLuaUntilTheRoomIsLeft() {
        LuaJBridge.joinChatRoom(room);
        friend.sendMessage(ConversationType.CHATROOM, room, text("hi all", "Ann:2:33"), IGNORE);
        assertEquals("andrCallBackChatRoomMsgRecive(1!#!Ann!#!2!#!33!#!T!#!" + friendId + "!#!" + room + "!#!hi all!#!0!#!)",
                withoutTime(Lua.calls().get(1)));

        // Leaving removes the player from the stub's room set, so the later room message has no
        // receiver on the player's side and the count stays at 2.
        LuaJBridge.leaveChatRoom(room);
        friend.sendMessage(ConversationType.CHATROOM, room, text("anyone?", "Ann:2:33"), IGNORE);
        assertEquals(2, Lua.calls().size());
    }

    @Test
    public void textGoesToTheRoomAndToTheUser() {
        LuaJBridge.joinChatRoom(room);
        // The extra sent is name, then the two numbers, joined by ':': "Bob", 1, 20 become
        // "Bob:1:20". Room messages are sent first, so inbox order is room then private.
        LuaJBridge.sendMessageToChatRoom("Bob", 1, 20, room, "hi");
        LuaJBridge.sendMessageToUser("Bob", 1, 20, friendId, "psst");

        assertEquals(2, friendInbox.size());
        assertReceived(friendInbox.get(0), ConversationType.CHATROOM, room);
        assertReceived(friendInbox.get(1), ConversationType.PRIVATE, player);
        TextMessage toRoom = (TextMessage) friendInbox.get(0).getContent();
        TextMessage toUser = (TextMessage) friendInbox.get(1).getContent();
        assertEquals("hi", toRoom.getContent());
        assertEquals("psst", toUser.getContent());
        assertEquals("Bob:1:20", toRoom.getExtra());
        assertEquals("Bob:1:20", toUser.getExtra());
    }

    @Test
    public void recordedVoiceGoesToTheRoomOrTheUserOnly() {
        LuaJBridge.chatRecord();
        assertNotNull(MediaRecordFunc.getInstance().mMediaRecorder);
        Kdfs.stopRecord();
        LuaJBridge.joinChatRoom(room);
        // The fifth argument chooses the target: 1 sends to the room, 0 to the user, and 2 must
        // send nothing, which is why only two messages arrive.
        LuaJBridge.sendVoiceMsg("Bob", 1, 20, room, 1, "rec1.amr");
        LuaJBridge.sendVoiceMsg("Bob", 1, 20, friendId, 0, "rec2.amr");
        LuaJBridge.sendVoiceMsg("Bob", 1, 20, friendId, 2, "rec3.amr");

        assertEquals(2, friendInbox.size());
        assertReceived(friendInbox.get(0), ConversationType.CHATROOM, room);
        assertReceived(friendInbox.get(1), ConversationType.PRIVATE, player);
        for (int i = 0; i < 2; i++) {
            VoiceMessage voice = (VoiceMessage) friendInbox.get(i).getContent();
            // Each voice message carries the recorded AMR path, not the file name; the name goes
            // at the end of the extra.
            assertEquals(AudioFileFunc.getAMRFilePath(), voice.getUri().toString());
            assertEquals(50, voice.getDuration());
            assertEquals("Bob:1:20:rec" + (i + 1) + ".amr", voice.getExtra());
        }
    }

    @Test
    public void voiceReachesLuaNamedByTheSenderOrBySenderAndTime() {
        LuaJBridge.joinChatRoom(room);
        friend.sendMessage(ConversationType.CHATROOM, room, voice("Ann:2:33:v1.amr"), IGNORE);
        friend.sendMessage(ConversationType.PRIVATE, player, voice("Ann:2:33"), IGNORE);

        List<String> calls = Lua.calls();
        // The room voice's extra has a fourth field, v1.amr, which becomes the last field. The
        // content field is empty and the duration 50 comes from the message.
        assertEquals("andrCallBackChatRoomMsgRecive(2!#!Ann!#!2!#!33!#!T!#!" + friendId + "!#!" + room + "!#!!#!50!#!v1.amr)",
                withoutTime(calls.get(1)));
        String dialog = calls.get(2);
        assertTrue(dialog.startsWith("andrCallBackDialogMsgRecive(2!#!Ann!#!2!#!33!#!"));
        // Dropping the closing ')' before splitting leaves field 9 bare. Index 0 holds the
        // function name and type, 4 the time, 5 the sender, and 6 the target.
        String[] fields = dialog.substring(0, dialog.length() - 1).split("!#!");
        assertEquals(friendId, fields[6]);
        // With no file name in the extra, the name must be sender id plus time: sender friend1 at
        // 1234567890123 gives friend11234567890123.
        assertEquals(fields[5] + fields[4], fields[9]);
    }

    @Test
    public void textWithoutExtraComesFromTheNamelessSender() {
        friend.sendMessage(ConversationType.PRIVATE, player, text("hey", ""), IGNORE);
        // An empty extra must give the defaults shown: that name, then 1 and 10.
        assertTrue(withoutTime(Lua.calls().get(1)).startsWith("andrCallBackDialogMsgRecive(1!#!无名氏!#!1!#!10!#!T!#!"));
    }

    @Test
    public void callsBeforeLoginSendNothing() {
        // Clearing the static client simulates the state before login; each call must then send
        // nothing and must not throw.
        LuaJBridge.rongImClient = null;
        LuaJBridge.joinChatRoom(room);
        LuaJBridge.sendMessageToChatRoom("Bob", 1, 20, room, "hi");
        LuaJBridge.sendMessageToUser("Bob", 1, 20, friendId, "psst");
        LuaJBridge.sendVoiceMsg("Bob", 1, 20, friendId, 0, "rec.amr");
        assertTrue(friendInbox.isEmpty());
    }

    /**
     * The stub stores the sender as the target of private messages, so targetId is the room for
     * room messages and the player for private ones.
     */
    private void assertReceived(RongIMClient.Message message, ConversationType type, String targetId) {
        assertEquals(type, message.getConversationType());
        assertEquals(player, message.getSenderUserId());
        assertEquals(targetId, message.getTargetId());
    }

    private static TextMessage text(String content, String extra) {
        TextMessage message = TextMessage.obtain(content);
        message.setExtra(extra);
        return message;
    }

    private static VoiceMessage voice(String extra) {
        VoiceMessage message = VoiceMessage.obtain(Uri.parse("/sdcard/v.amr"), 50);
        message.setExtra(extra);
        return message;
    }

    /**
     * Replaces only the first field made of exactly 13 digits, which is where a millisecond time
     * sits. For example "!#!33!#!1234567890123!#!" becomes "!#!33!#!T!#!", so the rest of the
     * string can be compared exactly.
     */
    private static String withoutTime(String call) {
        return call.replaceFirst("!#!\\d{13}!#!", "!#!T!#!");
    }

    /**
     * The two onError overloads differ only in arity. The bare ErrorCode resolves to
     * Callback.ErrorCode, which all three interfaces inherit.
     */
    private static class Ignore implements RongIMClient.ConnectCallback, RongIMClient.OperationCallback,
            RongIMClient.SendMessageCallback {
        public void onSuccess(String userId) {
        }

        public void onSuccess() {
        }

        public void onError(ErrorCode errorCode) {
        }

        public void onSuccess(int messageId) {
        }

        public void onError(int messageId, ErrorCode errorCode) {
        }

        public void onProgress(int messageId, int percent) {
        }
    }
}
