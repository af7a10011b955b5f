package com.quaratra.hbdigital.wxapi

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import com.quaratra.hbdigital.eventbus.PhoneLogonEventBus
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.ui.activity.PhoneLogon
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import de.greenrobot.event.EventBus

/**
 * WeChat answers here (the SDK's fixed place: <package>.wxapi.WXEntryActivity). A successful
 * login answer is posted as PhoneLogonEventBus(code), on which PhoneLogon logs in with the code
 * (PhoneLogon is opened first when the login was asked from another screen).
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
            val event = PhoneLogonEventBus(resp.code)
            if (EventBus.getDefault().hasSubscriberForEvent(PhoneLogonEventBus::class.java)) {
                EventBus.getDefault().post(event)
            } else {
                // Asked from a screen other than PhoneLogon (Logon): PhoneLogon does the login,
                // so it is opened and handed the code once it shows.
                handOver(application, event)
                startActivity(Intent(this, PhoneLogon::class.java))
            }
        }
    }

    private fun handOver(app: Application, event: PhoneLogonEventBus) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                if (activity is PhoneLogon) {
                    app.unregisterActivityLifecycleCallbacks(this)
                    EventBus.getDefault().post(event)
                }
            }
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
