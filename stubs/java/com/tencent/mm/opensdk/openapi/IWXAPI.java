// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.IWXAPI), a sign-in and billing
// service: the served SDK only talks to a signature-checked WeChat app that no machine here has.
// WXAPIFactory returns the stand-in implementation (StandInWXAPI).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
