/*
 * Plain stand-in for the Easemob chat service's user profiles (a chat service, not rebuilt): the
 * only profile is the logged-in user's nick, which EMChatManager keeps.
 */
package com.easemob.chatuidemo;

import com.easemob.chat.EMChatManager;

public class UserProfileManager {

    /** The profile is held by EMChatManager itself, so there is nothing to fetch. */
    public void asyncGetCurrentUserInfo() {
    }

    /** Saves the logged-in user's nick; false when nobody is logged in. */
    public boolean updateParseNickName(String nickName) {
        // Nothing is sent to Parse, whereas the Easemob demo's manager saves the nick there. Here
        // it lives only in EMChatManager.
        return EMChatManager.getInstance().updateCurrentUserNick(nickName);
    }
}
