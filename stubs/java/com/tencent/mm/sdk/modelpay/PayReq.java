/* Plain billing stand-in for the old WeChat SDK (libammsdk, not served by any registry here): it takes no money and answers unpaid. A payment request. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    /**
     * Lacks prepayId, nonceStr, timeStamp, packageValue and sign.
     */
    public String appId;
    public String partnerId;
    /** Handed back unchanged in the answer. */
    public String extData;

    /** 5: ConstantsAPI.COMMAND_PAY_BY_WX */
    @Override
    public int getType() {
        return 5;
    }
}
