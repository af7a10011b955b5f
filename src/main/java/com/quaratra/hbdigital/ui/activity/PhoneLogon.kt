/*
 * Drives a phone sign-in screen with three routes: an SMS code typed by the user, a one-tap number
 * login through the PhoneNumberAuthHelper SDK, and a WeChat login whose code arrives as a
 * PhoneLogonEventBus event. Each route ends in a JSON POST through Okhttp3Utils. Every response
 * callback reduces its outcome to a Message code sent to handler, which hides the loading dialog
 * and updates the screen. The callbacks store any error text in message before sending code 2,
 * which is how handleMessage can show it. A code-3 result saves nothing further, posts
 * PhoneLogonEventBus1 and closes the activity, while isxz gates all three login buttons.
 */
package com.quaratra.hbdigital.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.eventbus.PhoneLogonEventBus
import com.quaratra.hbdigital.eventbus.PhoneLogonEventBus1
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.GetInfoUtils
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils
import com.quaratra.hbdigital.utils.WeChatPayInstance
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

import okhttp3.Call
import okhttp3.Response

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

import java.io.IOException

class PhoneLogon : BaseActivity() {

    /**
     * Starts false and is flipped only by the linear_gx click; text_sczp, linear_wxdl and
     * linear_yzm refuse to proceed while it is false, whereas text_fsyzm does not check it.
     */
    private var isxz = false

    private lateinit var imag_fh: ImageView
    private lateinit var linear_yzm: LinearLayout
    private lateinit var text_sczp: TextView
    private lateinit var linear_wxdl: LinearLayout
    private lateinit var edit_phone: EditText
    private lateinit var edit_code: EditText
    private lateinit var text_fsyzm: TextView
    private lateinit var imagxy: ImageView
    private lateinit var linear_gx: LinearLayout
    private lateinit var text_yhxy: TextView
    private lateinit var text_ysxy: TextView

    /**
     * Written by the network callbacks just before they send what = 2, and read by handleMessage
     * for the toast; it is lateinit, so reading it before any such write would throw.
     */
    private lateinit var message: String


    override fun getContentViewId(): Int {
        return R.layout.phonelogon
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registration here is paired with unregister in onDestroy, so getmessage receives events
        // only between initView and onDestroy.
        EventBus.getDefault().register(this)
        imag_fh = findViewById(R.id.imag_fh)
        linear_yzm = findViewById(R.id.linear_yzm)
        text_sczp = findViewById(R.id.text_sczp)
        linear_wxdl = findViewById(R.id.linear_wxdl)
        edit_phone = findViewById(R.id.edit_phone)
        edit_code = findViewById(R.id.edit_code)
        text_fsyzm = findViewById(R.id.text_fsyzm)
        imagxy = findViewById(R.id.imagxy)
        linear_gx = findViewById(R.id.linear_gx)
        text_yhxy = findViewById(R.id.text_yhxy)
        text_ysxy = findViewById(R.id.text_ysxy)

        imag_fh.setOnClickListener(this)
        text_ysxy.setOnClickListener(this)
        text_yhxy.setOnClickListener(this)
        linear_gx.setOnClickListener(this)
        linear_wxdl.setOnClickListener(this)
        text_sczp.setOnClickListener(this)
        linear_yzm.setOnClickListener(this)
        text_fsyzm.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    /**
     * Delivered on the thread that posts the event; the event's type value is forwarded as the
     * WeChat code, and since "2" is not "1", rightDatelistAly takes the GETWXLOGON path and puts
     * it under the code key.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    fun getmessage(messageEvent: PhoneLogonEventBus) {
        val type = messageEvent.type
        rightDatelistAly(type, "2")
    }


    /**
     * Stateless helper: each call builds and starts a new timer that ticks once a second on the
     * given TextView.
     */
    object CountDownUtil {


        fun startCountdown(
            textView: TextView,
            totalMillis: Long
        ) {
            val countdown = object : CountDownTimer(totalMillis, 1000) {
                // Disables clicks for the whole countdown and shows whole seconds left, truncated:
                // with 59400 ms remaining, 59400 / 1000 = 59 gives 59s.
                override fun onTick(millisUntilFinished: Long) {
                    textView.isClickable = false
                    val seconds =
                        (millisUntilFinished / 1000).toString()
                    textView.text = "${seconds}s"
                    textView.setTextColor(Color.parseColor("#999999"))
                }

                // Restores the resend label, white text and clickability so the user can request
                // another code.
                override fun onFinish() {
                    textView.text = "重新发送"
                    textView.setTextColor(Color.parseColor("#ffffff"))
                    textView.isClickable = true
                }
            }
            countdown.start()
        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imag_fh -> finish()
            // Only emptiness and a length under 11 are rejected; any input of 11 or more
            // characters passes and triggers the code request.
            R.id.text_fsyzm -> if (edit_phone.text.length == 0) {
                ToastUtils.showToast("请输入手机号")
            } else if (edit_phone.text.length < 11) {
                ToastUtils.showToast("请正确输入11位手机号")
            } else {
                rightDatelist()
            }

            // Toggles the agreement flag and swaps the tick image to match, ico_yxz when set and
            // ico_wxz when cleared.
            R.id.linear_gx -> {
                if (isxz) {
                    isxz = false
                    imagxy.setImageResource(R.mipmap.ico_wxz)
                } else {
                    isxz = true
                    imagxy.setImageResource(R.mipmap.ico_yxz)
                }
            }


            R.id.text_yhxy -> {
                startActivity(
                    Intent(this, WebViewActivity::class.java)
                        .putExtra("title", "用户协议")
                        .putExtra("url", NetConst.YHXY)
                )
            }

            R.id.text_ysxy -> {
                startActivity(
                    Intent(this, WebViewActivity::class.java)
                        .putExtra("title", "隐私协议")
                        .putExtra("url", NetConst.YSXY)
                )
            }

            // Checks run in order and stop at the first failure: phone empty, phone shorter than
            // 11, code empty, code shorter than 6, then isxz; for example an 11-digit phone with a
            // 4-digit code stops at the code-length toast.
            R.id.text_sczp -> {
                if (edit_phone.text.length == 0) {
                    ToastUtils.showToast("请输入手机号")
                } else if (edit_phone.text.length < 11) {
                    ToastUtils.showToast("请正确输入11位手机号")
                } else if (edit_code.text.length == 0) {
                    ToastUtils.showToast("请输入验证码")
                } else if (edit_code.text.length < 6) {
                    ToastUtils.showToast("请正确输入验证码")
                } else if (!isxz) {
                    ToastUtils.showToast("请勾选协议")
                } else {
                    rightDatelistyzm()
                }
            }

            R.id.linear_wxdl -> {
                if (!isxz) {
                    ToastUtils.showToast("请勾选协议")
                } else {
                    // This branch only starts the WeChat flow; within this class the WeChat
                    // endpoint is reached only from getmessage.
                    WeChatPayInstance.getInstance().gotoWeChatAppLogin(this)
                }
            }

            R.id.linear_yzm -> {
                if (!isxz) {
                    ToastUtils.showToast("请勾选协议")
                } else {
                    val skey =
                        "YOUR_AUTH_SDK_SECRET_INFO"
                    // sdkInit must run before oneKeyLogin, because it assigns the lateinit
                    // mTokenResultListener that oneKeyLogin passes to getInstance.
                    sdkInit(skey)
                    oneKeyLogin()
                }
            }
        }
    }

    // 短信验证码
    private fun rightDatelist() {

        // The loading dialog opened here is hidden only by handleMessage, so each branch of the
        // callback below sends a message to close it.
        DialogUtils.showLoadingDialog(this@PhoneLogon)
        val url: String = NetConst.GETCODE
        println("===>>发送验证码url：$url")

        val jsonObject = JSONObject()
        try {
            // If put throws, the error is only printed and the request still goes out with
            // whatever fields were added.
            jsonObject.put("mobile", edit_phone.text.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json: String = jsonObject.toString()
        println("===>>发送验证码参数：$json")
        val okhttp3Utils = Okhttp3Utils.getInstance()
        okhttp3Utils.doPostJson(url, json, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                val bodystring = response.body!!
                val data: String = bodystring.string()
                var param =
                    StringEscapeUtils.unescapeJava(data)      //把数据转编码格式
                try {
                    println("===>>发送验证码返回：$param")

                    val labobj = JSONObject(param)
                    // Code "0" leads to what = 1, which starts the resend countdown; "10006" leads
                    // to 88; any other code shows the server's msg. A missing code or msg key
                    // throws JSONException and falls to the generic data-error toast.
                    if (labobj.getString("code") == "0") {
                        handler.sendMessage(Message().apply {
                            what = 1
                        })
                    } else if (labobj.getString("code") == "10006") {
                        handler.sendMessage(Message().apply {
                            what = 88
                        })
                    } else {
                        message = labobj.getString("msg")
                        handler.sendMessage(Message().apply {
                            what = 2
                        })
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply {
                        what = 2
                    })
                }
            }

            // An IOException arrives here instead of success and is reported with a fixed
            // network-error text.
            override fun failed(call: Call?, e: IOException?) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply {
                    what = 2
                })
            }
        })
    }

    // 短信验证码登陆
    private fun rightDatelistyzm() {

        DialogUtils.showLoadingDialog(this@PhoneLogon)
        val url: String = NetConst.LOGON
        println("===>>验证码登录url：$url")

        val jsonObject = JSONObject()
        try {
            jsonObject.put("mobile", edit_phone.text.toString())
            // Besides mobile, sends the typed code as sendcode, the app version and the device
            // identifiers from GetInfoUtils; rightDatelistAly sends the same device fields.
            jsonObject.put("sendcode", edit_code.text.toString())
            jsonObject.put("version", MyApplication.versionname)

            //获取信息
            jsonObject.put("appchannel", GetInfoUtils.getDeviceBrand())
            jsonObject.put("android_id", GetInfoUtils.getAndroidId(this))
            jsonObject.put("oaid", GetInfoUtils.getOAID(this))
            jsonObject.put("imei", GetInfoUtils.getIMEI(this))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json: String = jsonObject.toString()
        val okhttp3Utils = Okhttp3Utils.getInstance()
        okhttp3Utils.doPostJson(url, json, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                val bodystring = response.body!!
                val data: String = bodystring.string()
                var param =
                    StringEscapeUtils.unescapeJava(data)      //把数据转编码格式
                try {
                    val labobj = JSONObject(param)
                    if (labobj.getString("code") == "0") {
                        // On success the data field is read as a string and parsed again as JSON,
                        // and its token is saved through SpUtil under the key token before what =
                        // 3 closes the screen.
                        val odata = labobj.getString("data")
                        val otwo = JSONObject(odata)
                        val stoken = otwo.getString("token")
                        SpUtil.put("token", stoken)
                        handler.sendMessage(Message().apply {
                            what = 3
                        })
                    }else if (labobj.getString("code") == "10006") {
                        handler.sendMessage(Message().apply {
                            what = 88
                        })
                    } else {
                        message = labobj.getString("msg")
                        handler.sendMessage(Message().apply {
                            what = 2
                        })
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply {
                        what = 2
                    })
                }
            }

            override fun failed(call: Call?, e: IOException?) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply {
                    what = 2
                })
            }
        })
    }

    // 手机号一键登录
    // 参数 ： type  1 手机号登录     2 微信登录
    private fun rightDatelistAly(accesstoken: String, type: String) {
        DialogUtils.showLoadingDialog(this)

        // Any type other than "1" selects the WeChat endpoint, so the "2" from getmessage and any
        // unexpected value behave alike.
        var url: String=""
        if (type == "1") {
            url = NetConst.GETPHONE
        }else{
            url = NetConst.GETWXLOGON
        }
        println("===>>手机号一键登录url：$url")
        val jsonObject = JSONObject()
        try {
            // The same value goes under accesstoken for the number path and under code for the
            // WeChat path.
            if (type == "1") {
                jsonObject.put("accesstoken", accesstoken)
            }else{
                jsonObject.put("code", accesstoken)
            }
            jsonObject.put("version", MyApplication.versionname)     //获取版本号

            //获取信息
            jsonObject.put("appchannel", GetInfoUtils.getDeviceBrand())
            jsonObject.put("android_id", GetInfoUtils.getAndroidId(this))
            jsonObject.put("oaid", GetInfoUtils.getOAID(this))
            jsonObject.put("imei", GetInfoUtils.getIMEI(this))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json: String = jsonObject.toString()
        val okhttp3Utils = Okhttp3Utils.getInstance()
        okhttp3Utils.doPostJson(url, json, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                val bodystring = response.body!!
                val data: String = bodystring.string()
                var param =
                    StringEscapeUtils.unescapeJava(data)      //把数据转编码格式
                try {
                    val labobj = JSONObject(param)
                    // Parsing and message codes match rightDatelistyzm: "0" saves the token and
                    // sends 3, "10006" sends 88, and anything else shows msg.
                    if (labobj.getString("code") == "0") {
                        val odata = labobj.getString("data")
                        val otwo = JSONObject(odata)
                        val stoken = otwo.getString("token")
                        SpUtil.put("token", stoken)
                        handler.sendMessage(Message().apply {
                            what = 3
                        })
                    }else if (labobj.getString("code") == "10006") {
                        handler.sendMessage(Message().apply {
                            what = 88
                        })
                    } else {
                        message = labobj.getString("msg")
                        handler.sendMessage(Message().apply {
                            what = 2
                        })
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply {
                        what = 2
                    })
                }
            }

            override fun failed(call: Call?, e: IOException?) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply {
                    what = 2
                })
            }
        })
    }

    /**
     * Every network callback reaches the screen only through this handler; built without a Looper
     * argument, it uses the Looper of the thread constructing the activity.
     */
    var handler: Handler = object : Handler() {

        override fun handleMessage(msg: Message) {
            // 更新ui
            when (msg.what) {
                // 60000 ms at one tick per second gives a countdown of about sixty steps on
                // text_fsyzm.
                1 -> {
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast("发送成功")
                    CountDownUtil.startCountdown(
                        text_fsyzm,
                        60000
                    )
                }

                2 -> {
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message)
                }

                // PhoneLogonEventBus1("1") is posted before finish, so subscribers learn of the
                // login as this screen closes.
                3 -> {
                    DialogUtils.hideLoadingDialog()
                    val messageEvent = PhoneLogonEventBus1("1")
                    EventBus.getDefault().post(messageEvent)

                    finish()
                }

                // Only the dialog is hidden here; no toast is shown for this code.
                88 -> {
                    DialogUtils.hideLoadingDialog()
                    MyApplication.init()
                }
            }
        }
    }

    // 一键登录认证
    private lateinit var mPhoneNumberAuthHelper: PhoneNumberAuthHelper
    private lateinit var mTokenResultListener: TokenResultListener

    private fun sdkInit(skey: String) {
        // Both callbacks read the result as a TokenRet from the JSON string; parse errors are
        // printed and otherwise ignored.
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    // 600001 is ignored; only 600000 yields a token, which is sent to the server,
                    // after which the auth listener is cleared with null.
                    if ("600001" == tokenRet.code) {
                    } else if ("600000" == tokenRet.code) {
                        val token = tokenRet.token
                        getResultWithToken(token)
                        mPhoneNumberAuthHelper.setAuthListener(null)

                    }
                } catch (exception: java.lang.Exception) {
                    exception.printStackTrace()
                }
            }

            // hideLoginLoading runs first, and quitLoginPage and setAuthListener(null) sit after
            // the try so they run even when parsing the failure JSON throws; only 700000 also
            // finishes the activity.
            override fun onTokenFailed(s: String) {
                mPhoneNumberAuthHelper.hideLoginLoading()
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    if ("700000" == tokenRet.code) {
                        finish()
                    }

                } catch (exception: java.lang.Exception) {
                    exception.printStackTrace()
                }
                mPhoneNumberAuthHelper.quitLoginPage()
                mPhoneNumberAuthHelper.setAuthListener(null)
            }
        }
        // This first instance uses the activity as context; oneKeyLogin fetches it again with
        // applicationContext and the same listener.
        mPhoneNumberAuthHelper =
            PhoneNumberAuthHelper.getInstance(this@PhoneLogon, mTokenResultListener)
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true)
        mPhoneNumberAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()

                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_VISIBLE)
                .setStatusBarHidden(true)
                .setNavColor(ContextCompat.getColor(this, R.color.home_bg_color))
                .setStatusBarColor(ContextCompat.getColor(this, R.color.home_bg_color))
                .setAppPrivacyOne("《隐私协议》", "url")
                .setAppPrivacyTwo("《用户协议》", "url")
                .create()
        )
        // The key is applied after the UI config has been set on the same helper.
        mPhoneNumberAuthHelper.setAuthSDKInfo(skey)
    }

    private fun oneKeyLogin() {
        // Reassigns the helper with the listener built in sdkInit, then checks the environment and
        // sets page options before the token is requested.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(applicationContext, mTokenResultListener)
        mPhoneNumberAuthHelper.checkEnvAvailable()
        mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true)

        mPhoneNumberAuthHelper.keepAllPageHideNavigationBar()

        mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true)
        // 5000 is passed straight through to the SDK as the token timeout.
        getLoginToken(5000)

    }

    fun getLoginToken(timeOut: Int) {
        mPhoneNumberAuthHelper.getLoginToken(this, timeOut)
    }

    fun getResultWithToken(token: String?) {

        // token + "" makes the value non-null, so a null token is sent as the text "null"; the
        // server request starts before the auth page is asked to close.
        rightDatelistAly(token+"", "1")
        // quitLoginPage is posted to the UI thread, so it runs there whichever thread delivers the
        // token.
        runOnUiThread { mPhoneNumberAuthHelper.quitLoginPage() }
    }


}
