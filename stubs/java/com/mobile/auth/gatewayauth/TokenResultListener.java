// Stand-in for the one-key login SDK (com.mobile.auth.gatewayauth.TokenResultListener), a carrier
// sign-in service that no registry we reach serves. Both callbacks receive TokenRet JSON.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
