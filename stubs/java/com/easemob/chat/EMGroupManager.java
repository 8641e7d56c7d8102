/* Plain stand-in for the Easemob chat service (a chat service, not rebuilt): the app uses no chat groups. */
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** No groups are kept, so there is nothing to load. */
    public void loadAllGroups() {
    }
}
