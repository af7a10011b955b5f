// Stand-in for the one-key login SDK (com.mobile.auth.gatewayauth.PhoneNumberAuthHelper), a
// carrier sign-in service that no registry we reach serves. Plain stand-in: the setters keep their
// values; getLoginToken answers the listener's onTokenSuccess, on the main thread, with TokenRet
// JSON {"code":"600000","msg":...,"token":"onekey-<uuid>"} as if the user confirmed on the login
// page; quitLoginPage and hideLoginLoading show nothing, since no page is shown.
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    private static PhoneNumberAuthHelper instance;

    private final PnsReporter reporter = new PnsReporter();
    private TokenResultListener listener;
    private AuthUIConfig authUIConfig;
    private String authSDKInfo;
    private boolean landscapeFullScreen;
    private boolean hideNavigationBar;
    private boolean expandCheckedScope;

    private PhoneNumberAuthHelper() {
    }

    /** One helper per process, as in the SDK; each call sets the listener. */
    public static synchronized PhoneNumberAuthHelper getInstance(Context context,
            TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public PnsReporter getReporter() {
        return reporter;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        authUIConfig = config;
    }

    public void setAuthSDKInfo(String info) {
        authSDKInfo = info;
    }

    public void setAuthListener(TokenResultListener l) {
        listener = l;
    }

    /** The stand-in's environment is always usable; nothing is reported. */
    public void checkEnvAvailable() {
    }

    public void keepAuthPageLandscapeFullSreen(boolean keep) {
        landscapeFullScreen = keep;
    }

    public void keepAllPageHideNavigationBar() {
        hideNavigationBar = true;
    }

    public void expandAuthPageCheckedScope(boolean expand) {
        expandCheckedScope = expand;
    }

    /**
     * Answers on the main looper with code "600000" and a fresh token. The listener is read when
     * the answer is delivered, so setAuthListener(null) before that cancels it.
     */
    public void getLoginToken(Context context, int timeout) {
        final String json;
        try {
            json = new JSONObject()
                    .put("code", "600000")
                    .put("msg", "获取token成功")
                    .put("token", "onekey-" + UUID.randomUUID())
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TokenResultListener l = listener;
                if (l != null) {
                    l.onTokenSuccess(json);
                }
            }
        });
    }

    public void hideLoginLoading() {
    }

    public void quitLoginPage() {
    }
}
