/* Plain stand-in for the Easemob chat service (a chat service, not rebuilt): a conversation with one user, held in memory. */
package com.easemob.chat;

public class EMConversation {
    private final String userName;

    EMConversation(String userName) {
        this.userName = userName;
    }

    /** The chat user on the other side. */
    public String getUserName() {
        return userName;
    }
}
