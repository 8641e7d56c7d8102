/* Plain stand-in for the Easemob chat service (a chat service, not rebuilt): a conversation with one user, held in memory. */
package com.easemob.chat;

public class EMConversation {
    private final String userName;
    private int unreadMsgCount;

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** The chat user on the other side. */
    public String getUserName() {
        return userName;
    }

    /** A message from the other side arrives (the service would push it; here a test sends it) and stays unread. */
    public synchronized void receiveMessage() {
        unreadMsgCount++;
    }

    /** The messages of this conversation not read yet. */
    public synchronized int getUnreadMsgCount() {
        return unreadMsgCount;
    }
}
