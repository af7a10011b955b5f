// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk.modelbase.BaseReq), a sign-in and
// billing service: the served SDK only talks to a signature-checked WeChat app that no machine
// here has. The common parent of the requests handed to IWXAPI.sendReq.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
