package com.quaratra.hbdigital.utils

import android.app.Activity
import com.quaratra.hbdigital.net.NetConst
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * WeChat SDK entry for the app: registration, WeChat login and the customer-service chat.
 * The login answer comes back through wxapi.WXEntryActivity as a PhoneLogonEventBus.
 */
class WeChatPayInstance private constructor() {

    private var api: IWXAPI? = null
    private var appId: String? = null

    companion object {
        // 企业微信客服: the company id and the chat link of the customer-service account.
        private const val KF_CORP_ID = "YOUR_WECOM_CORP_ID"
        private const val KF_URL = "YOUR_WECOM_KF_URL"

        private var instance: WeChatPayInstance? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): WeChatPayInstance {
            if (instance == null) {
                instance = WeChatPayInstance()
            }
            return instance!!
        }
    }

    /**
     * 注册到微信
     */
    fun init(activity: Activity?, appId: String) {
        this.appId = appId
        api = WXAPIFactory.createWXAPI(activity?.applicationContext, appId)
        api!!.registerApp(appId)
    }

    /**
     * Registers again with the caller's context, so screens reached without HomeActivity (which
     * calls init) also get an api, bound to the running application.
     */
    private fun getApi(activity: Activity?): IWXAPI? {
        if (activity != null) {
            init(activity, appId ?: NetConst.WXAPPID)
        }
        return api
    }

    /**
     * 微信登录
     */
    fun gotoWeChatAppLogin(activity: Activity?) {
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "hbdigital_wx_login"
        if (getApi(activity)?.sendReq(req) != true) {
            ToastUtils.showToast("微信登录失败")
        }
    }

    /**
     * 联系客服
     */
    fun istz(activity: Activity?) {
        val req = WXOpenCustomerServiceChat.Req()
        req.corpId = KF_CORP_ID
        req.url = KF_URL
        getApi(activity)?.sendReq(req)
    }
}
