/*
 * Plain stand-in for the Easemob chat service (a chat service, not rebuilt): it keeps only the
 * login state, the logged-in user and his nick, and the conversations of this session in memory.
 * Login calls back on the main thread.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.Hashtable;

public class EMChatManager {
    private static EMChatManager instance;
    private String currentUser;
    private String currentUserNick;
    private final Hashtable<String, EMConversation> conversations = new Hashtable<String, EMConversation>();

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    /** Logs the user in; the callback comes later on the main thread, as the service's would. */
    public void login(final String userName, String password, final EMCallBack callback) {
        // No server is contacted and the password is never checked, so every login succeeds and
        // onError is never called, whereas the Easemob SDK authenticates with its service and
        // reports failures through onError.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                synchronized (EMChatManager.this) {
                    currentUser = userName;
                    currentUserNick = null;
                }
                callback.onSuccess();
            }
        });
    }

    /** Conversations live only in this stand-in's memory: there is nothing stored to load. */
    public void loadAllConversations() {
    }

    /** Sets the logged-in user's nick; false when nobody is logged in. */
    public synchronized boolean updateCurrentUserNick(String nick) {
        if (currentUser == null) {
            return false;
        }
        currentUserNick = nick;
        return true;
    }

    public synchronized void logout() {
        currentUser = null;
        currentUserNick = null;
        conversations.clear();
    }

    /** The conversation with that user, begun when there is none yet. */
    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = conversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName);
            conversations.put(userName, conversation);
        }
        return conversation;
    }

    /** The conversations of this session, by user. */
    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<String, EMConversation>(conversations);
    }

    /** The unread messages of all conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /** The logged-in user, or null. */
    public synchronized String getCurrentUser() {
        return currentUser;
    }

    /** The logged-in user's nick, or null. */
    public synchronized String getCurrentUserNick() {
        return currentUserNick;
    }
}
