// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelpay.PayReq), a billing service: the
// served SDK only talks to a signature-checked WeChat app that no machine here has. The stand-in
// IWXAPI answers a PayReq unpaid.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
