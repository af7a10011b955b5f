// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbase.BaseResp), a sign-in and
// billing service: the served SDK only talks to a signature-checked WeChat app that no machine
// here has. The common parent of the answers handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
