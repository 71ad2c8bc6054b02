/*
 * Stand-in for the RongIM chat client (io.rong.imlib), whose served versions have another API
 * and run only on a device: a small in-memory chat service shared by the clients of this process.
 * connect names the user by its token; rooms keep their members; a room message goes to every
 * other member (target id = the room), a private one to each client of the target user (target
 * id = the sender).
 */
package io.rong.imlib;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RongIMClient {
    private static final List<RongIMClient> clients = new ArrayList<RongIMClient>();
    private static final Map<String, Set<RongIMClient>> rooms = new HashMap<String, Set<RongIMClient>>();
    private static int lastMessageId = 0;

    private final String userId;
    private OnReceiveMessageListener listener;

    private RongIMClient(String userId) {
        this.userId = userId;
    }

    public static void init(Context context) {
    }

    /**
     * Unlike RongCloud's client, whose token is issued by RongCloud's server for a user and whose
     * connect answers only after reaching that server, this stub takes the token itself as the
     * user id. It rejects only a null or empty token and calls the callback before returning.
     */
    public static synchronized RongIMClient connect(String token, ConnectCallback callback) {
        if (token == null || token.isEmpty()) {
            callback.onError(ConnectCallback.ErrorCode.TOKEN_INCORRECT);
            return null;
        }
        RongIMClient client = new RongIMClient(token);
        clients.add(client);
        callback.onSuccess(token);
        return client;
    }

    public void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        this.listener = listener;
    }

    public void joinChatRoom(String chatRoomId, int defMessageCount, OperationCallback callback) {
        synchronized (RongIMClient.class) {
            Set<RongIMClient> members = rooms.get(chatRoomId);
            if (members == null) {
                members = new LinkedHashSet<RongIMClient>();
                rooms.put(chatRoomId, members);
            }
            members.add(this);
        }
        callback.onSuccess();
    }

    public void quitChatRoom(String chatRoomId, OperationCallback callback) {
        boolean left;
        synchronized (RongIMClient.class) {
            Set<RongIMClient> members = rooms.get(chatRoomId);
            left = members != null && members.remove(this);
        }
        if (left) {
            callback.onSuccess();
        } else {
            callback.onError(OperationCallback.ErrorCode.NOT_IN_CHATROOM);
        }
    }

    /**
     * Delivery here happens in-process, on the sender's thread, before onSuccess is called;
     * RongCloud's client sends through its server instead.
     */
    public void sendMessage(ConversationType type, String targetId, MessageContent content,
            SendMessageCallback callback) {
        List<RongIMClient> receivers = new ArrayList<RongIMClient>();
        int messageId;
        synchronized (RongIMClient.class) {
            messageId = ++lastMessageId;
            if (type == ConversationType.CHATROOM) {
                Set<RongIMClient> members = rooms.get(targetId);
                if (members == null || !members.contains(this)) {
                    callback.onError(messageId, SendMessageCallback.ErrorCode.NOT_IN_CHATROOM);
                    return;
                }
                receivers.addAll(members);
                receivers.remove(this);
            } else {
                for (RongIMClient client : clients) {
                    if (client.userId.equals(targetId)) {
                        receivers.add(client);
                    }
                }
            }
        }
        String receivedTargetId = type == ConversationType.CHATROOM ? targetId : userId;
        Message message = new Message(type, userId, receivedTargetId, System.currentTimeMillis(), content);
        for (RongIMClient receiver : receivers) {
            if (receiver.listener != null) {
                receiver.listener.onReceived(message, 0);
            }
        }
        callback.onSuccess(messageId);
    }

    public enum ConversationType {
        PRIVATE, CHATROOM
    }

    /** Holds the error codes that every callback below reports. */
    public interface Callback {
        enum ErrorCode {
            TOKEN_INCORRECT("the token is empty"),
            NOT_IN_CHATROOM("not a member of the chat room");

            private final String message;

            ErrorCode(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }

    public interface ConnectCallback extends Callback {
        void onSuccess(String userId);

        void onError(ErrorCode errorCode);
    }

    public interface OperationCallback extends Callback {
        void onSuccess();

        void onError(ErrorCode errorCode);
    }

    public interface SendMessageCallback extends Callback {
        void onSuccess(int messageId);

        void onError(int messageId, ErrorCode errorCode);

        void onProgress(int messageId, int percent);
    }

    public interface OnReceiveMessageListener {
        void onReceived(Message message, int left);
    }

    /** Content of a message; the extra carries the sender's own fields. */
    public abstract static class MessageContent {
        private String extra;

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }

    public static class Message {
        private final ConversationType conversationType;
        private final String senderUserId;
        private final String targetId;
        private final long receivedTime;
        private final MessageContent content;

        private Message(ConversationType conversationType, String senderUserId, String targetId,
                long receivedTime, MessageContent content) {
            this.conversationType = conversationType;
            this.senderUserId = senderUserId;
            this.targetId = targetId;
            this.receivedTime = receivedTime;
            this.content = content;
        }

        public ConversationType getConversationType() {
            return conversationType;
        }

        public String getSenderUserId() {
            return senderUserId;
        }

        public String getTargetId() {
            return targetId;
        }

        public long getReceivedTime() {
            return receivedTime;
        }

        public MessageContent getContent() {
            return content;
        }
    }
}
