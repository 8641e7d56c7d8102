/* Plain billing stand-in for the old WeChat SDK (libammsdk, not served by any registry here): it takes no money and answers unpaid. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * Lacks isWXAppInstalled, getWXAppSupportAPI and openWXApp.
 */
public interface IWXAPI {
    /** Registers the app id with WeChat. */
    boolean registerApp(String appId);

    /** Hands WeChat's answer carried by the intent to the handler; false when the intent carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** Sends a request to WeChat; false when WeChat did not take it. */
    boolean sendReq(BaseReq req);
}
