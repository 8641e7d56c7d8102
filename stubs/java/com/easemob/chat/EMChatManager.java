/*
 * Plain stand-in for the Easemob chat service (a chat service, not rebuilt): it keeps only the
 * login state, the logged-in user and his nick. Login calls back on the main thread.
 */
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

public class EMChatManager {
    private static EMChatManager instance;
    private String currentUser;
    private String currentUserNick;

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    /** Logs the user in; the callback comes later on the main thread, as the service's would. */
    public void login(final String userName, String password, final EMCallBack callback) {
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
