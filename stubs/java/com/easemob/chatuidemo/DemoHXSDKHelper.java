/* Plain stand-in for the Easemob chat service's demo helper (a chat service, not rebuilt): it holds the user profile manager. */
package com.easemob.chatuidemo;

import com.easemob.applib.controller.HXSDKHelper;

public class DemoHXSDKHelper extends HXSDKHelper {
    private UserProfileManager userProfileManager;

    public synchronized UserProfileManager getUserProfileManager() {
        if (userProfileManager == null) {
            userProfileManager = new UserProfileManager();
        }
        return userProfileManager;
    }
}
