/* Plain billing stand-in for the old WeChat SDK (libammsdk, not served by any registry here): it takes no money and answers unpaid. WeChat's answer: errCode 0 is success. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    /** 0 success, -1 error, -2 cancelled by the user (the SDK's ErrCode values). */
    public int errCode;

    public abstract int getType();
}
