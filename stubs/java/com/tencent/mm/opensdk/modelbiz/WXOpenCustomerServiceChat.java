// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat), the
// request that opens a WeChat customer-service chat: the served SDK only talks to a
// signature-checked WeChat app that no machine here has. The stand-in IWXAPI accepts it and does
// nothing else.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class WXOpenCustomerServiceChat {
    private WXOpenCustomerServiceChat() {
    }

    public static class Req extends BaseReq {
        public String corpId;
        public String url;
    }
}
