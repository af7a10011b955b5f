package com.quaratra.hbdigital.wxapi

import android.app.Activity
import android.os.Bundle
import com.quaratra.hbdigital.eventbus.PhoneLogonEventBus
import com.quaratra.hbdigital.net.NetConst
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import de.greenrobot.event.EventBus

/**
 * WeChat answers here (the SDK's fixed place: <package>.wxapi.WXEntryActivity). A successful
 * login answer is posted as PhoneLogonEventBus(code), on which PhoneLogon logs in with the code.
 * The screen shows nothing and closes at once.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val api: IWXAPI = WXAPIFactory.createWXAPI(this, NetConst.WXAPPID)
        api.handleIntent(intent, this)
        finish()
    }

    override fun onResp(resp: BaseResp) {
        // Only a granted login carries a code; cancel and refusal just close this screen.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(PhoneLogonEventBus(resp.code))
        }
    }
}
