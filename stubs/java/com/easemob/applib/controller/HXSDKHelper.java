/*
 * Plain stand-in for the Easemob chat service's helper (a chat service, not rebuilt): the one
 * helper is the demo's DemoHXSDKHelper, made on first use.
 */
package com.easemob.applib.controller;

import com.easemob.chatuidemo.DemoHXSDKHelper;

public abstract class HXSDKHelper {
    private static HXSDKHelper me;

    public static synchronized HXSDKHelper getInstance() {
        if (me == null) {
            me = new DemoHXSDKHelper();
        }
        return me;
    }
}
