/* Plain billing stand-in for the old WeChat SDK (libammsdk, not served by any registry here): it takes no money and answers unpaid. A request sent to WeChat. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
