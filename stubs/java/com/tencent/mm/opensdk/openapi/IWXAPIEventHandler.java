// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.openapi.IWXAPIEventHandler), a sign-in
// and billing service: the served SDK only talks to a signature-checked WeChat app that no machine
// here has. IWXAPI.handleIntent hands WeChat's answer to onResp.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
