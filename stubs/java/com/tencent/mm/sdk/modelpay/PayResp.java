/* Plain billing stand-in for the old WeChat SDK (libammsdk, not served by any registry here): it takes no money and answers unpaid. The answer to a payment request. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String extData;

    /** 5: ConstantsAPI.COMMAND_PAY_BY_WX */
    @Override
    public int getType() {
        return 5;
    }
}
