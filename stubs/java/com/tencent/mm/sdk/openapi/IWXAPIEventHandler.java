/* Plain billing stand-in for the old WeChat SDK (libammsdk, not served by any registry here): it takes no money and answers unpaid. Receives WeChat's requests and answers. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
