// Stand-in for the Easemob IM SDK's com.easemob.chat.EMChatManager: no IM server. Login sets the
// current user; conversations are kept in memory; sendMessage stores the message and reports
// through the callback; a message addressed to the current user is also delivered to every
// listener, so a run or a test can play the other side (setFrom(other), setReceipt(current)).
// Callbacks and deliveries come on the main looper.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

    private static EMChatManager instance;

    private volatile String currentUser;
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<EMMessageListener>();

    private EMChatManager() {
    }

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    private static void post(Runnable r) {
        // Callbacks always land on the main thread here; the Easemob SDK calls EMCallBack methods
        // on its own worker threads.
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** conversations belong to the logged-in user: another user starts without them */
    public void login(String user, String password, final EMCallBack callback) {
        if (user == null || !user.equals(currentUser)) {
            synchronized (conversations) {
                conversations.clear();
            }
        }
        // The password is ignored and login always succeeds here, unlike the Easemob SDK, which
        // checks the account with its server and reports failures through onError.
        currentUser = user;
        if (callback != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    public void logout() {
        currentUser = null;
        synchronized (conversations) {
            conversations.clear();
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public EMConversation getConversation(String username) {
        synchronized (conversations) {
            EMConversation conversation = conversations.get(username);
            if (conversation == null) {
                conversation = new EMConversation();
                conversations.put(username, conversation);
            }
            return conversation;
        }
    }

    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        String to = message.getTo();
        final boolean incoming = to != null && to.equals(currentUser);
        getConversation(incoming ? message.getFrom() : to).addMessage(message);
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
                if (incoming) {
                    for (EMMessageListener listener : listeners) {
                        listener.onMessage(message);
                    }
                }
            }
        });
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }
}
