// Stand-in for the WeChat OpenSDK's IWXAPI implementation, a sign-in and billing service: the
// served SDK only talks to a signature-checked WeChat app that no machine here has. Plain
// stand-in:
// - registerApp records the app id;
// - sendReq(PayReq) answers unpaid: returns false and no payment happens;
// - sendReq(SendAuth.Req) answers as WeChat would: it starts <context packageName>.wxapi.WXEntryActivity
//   (FLAG_ACTIVITY_NEW_TASK) with a successful SendAuth response (errCode ERR_OK, a freshly
//   generated auth code "wxcode-<uuid>", the request's state), which handleIntent hands to
//   handler.onResp;
// - sendReq(WXOpenCustomerServiceChat.Req) returns true and does nothing else.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.util.UUID;

class StandInWXAPI implements IWXAPI {
    /** Intent extras of the SendAuth answer delivered to WXEntryActivity. */
    static final String EXTRA_ERR_CODE = "_wxapi_standin_errcode";
    static final String EXTRA_AUTH_CODE = "_wxapi_standin_sendauth_code";
    static final String EXTRA_AUTH_STATE = "_wxapi_standin_sendauth_state";

    private final Context context;
    private String appId;

    StandInWXAPI(Context context, String appId) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendAuth.Req) {
            if (context == null) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
            intent.putExtra(EXTRA_AUTH_CODE, "wxcode-" + UUID.randomUUID());
            intent.putExtra(EXTRA_AUTH_STATE, ((SendAuth.Req) req).state);
            context.startActivity(intent);
            return true;
        }
        if (req instanceof WXOpenCustomerServiceChat.Req) {
            return true;
        }
        if (req instanceof PayReq) {
            return false;
        }
        return false;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_AUTH_CODE)) {
            return false;
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
        resp.code = intent.getStringExtra(EXTRA_AUTH_CODE);
        resp.state = intent.getStringExtra(EXTRA_AUTH_STATE);
        handler.onResp(resp);
        return true;
    }
}
