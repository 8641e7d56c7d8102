/*
 * Plain billing stand-in for the old WeChat SDK (libammsdk, not served by any registry here): it
 * takes no money and answers unpaid. There is no WeChat app: sendReq refuses a payment request
 * (returns false), so the payment does not go through. Only a test's own call to answerPaid(true)
 * makes it answer paid; it then does what WeChat does after a payment: it starts the app's
 * <package>.wxapi.WXPayEntryActivity with the answer (errCode 0), read there by handleIntent.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_EXT_DATA = "_wxapi_payresp_extdata";

    private static boolean paid = false;

    /** Test hook: whether later payment requests are answered paid (false by default). */
    public static void answerPaid(boolean answer) {
        paid = answer;
    }

    /** Test hook: the intent WeChat starts the entry activity with after a payment, answering errCode. */
    public static Intent payAnswer(Context context, int errCode, String extData) {
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.putExtra(EXTRA_COMMAND_TYPE, 5);
        intent.putExtra(EXTRA_ERR_CODE, errCode);
        intent.putExtra(EXTRA_EXT_DATA, extData);
        return intent;
    }

    /**
     * Only this two-argument form exists; the SDK also has one taking a signature-check flag.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            public boolean registerApp(String id) {
                // Ignores the id and always succeeds, whereas the SDK's registerApp returns false
                // when WeChat is not installed.
                return true;
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != 5) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.extData = intent.getStringExtra(EXTRA_EXT_DATA);
                handler.onResp(resp);
                return true;
            }

            public boolean sendReq(BaseReq req) {
                if (!(req instanceof PayReq) || !paid) {
                    return false;
                }
                Intent answer = payAnswer(context, 0, ((PayReq) req).extData);
                if (!(context instanceof Activity)) {
                    answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(answer);
                return true;
            }
        };
    }
}
