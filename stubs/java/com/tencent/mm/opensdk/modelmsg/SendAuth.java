// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelmsg.SendAuth), a sign-in service:
// the served SDK only talks to a signature-checked WeChat app that no machine here has. Req is the
// login request; Resp is the answer carrying the auth code and the request's state.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendAuth {
    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        public String code;
        public String state;
    }
}
