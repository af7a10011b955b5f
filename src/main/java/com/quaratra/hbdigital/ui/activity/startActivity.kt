/*
 * Decides at launch whether the user has already accepted the terms, kept under the "isyctk"
 * preference. If they have, it opens HomeActivity after a one-second delay; if not, it shows a
 * dialog that cannot be cancelled, with coloured text and two clickable links to the agreements.
 * The config request runs its network callback off the main thread. That callback passes its
 * results to the main-thread handler through the shared fields apidomain and message, using
 * message codes 1, 88 and 2. The locale helpers rewrite the resources configuration in place.
 */
package com.quaratra.hbdigital.ui.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.LocaleList
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils

import java.io.IOException
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import okhttp3.Call
import okhttp3.Response

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

class startActivity : BaseActivity() {
    /**
     * Filled in by the config callback before message 1 is sent, so the handler always reads the
     * value that callback just stored.
     */
    private var apidomain = ""
    /**
     * Lateinit, set only just before message 2 is sent; reading it in any other path would throw.
     */
    private lateinit var message: String
    private val timer = Timer()
    /**
     * Created while the activity is being built, so the no-argument Handler binds to that thread's
     * looper and handleMessage runs on the UI thread.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // Saves the domain from the config response as "host" in preferences.
                    SpUtil.put("host", apidomain)
                    DialogUtils.hideLoadingDialog()
                }

                88 -> {
                    DialogUtils.hideLoadingDialog()
                    // Code 88 comes from a response code of "10006" and reinitialises the
                    // application object instead of showing an error.
                    MyApplication.init()
                }

                2 -> {
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message)
                }
            }
        }
    }

    override fun getContentViewId(): Int {
        return R.layout.startactivity
    }

    override fun initView(savedInstanceState: Bundle?) {

        // 已同意协议时延时进入首页，否则先弹出协议对话框
        if (SpUtil.get("isyctk", "") == "1") {
            // Runs on the Timer's background thread, one second after scheduling.
            val task1: TimerTask = object : TimerTask() {
                override fun run() {
                    startActivity(Intent(this@startActivity, HomeActivity::class.java))
                    finish()
                    // The one task is done, so the Timer's thread can end.
                    timer.cancel()
                }
            }
            timer.schedule(task1, 1000)
        } else {
            ISWalletZX()
        }
    }

    //获取配置信息
    private fun getMyPointspz() {
        // Builds its own URL rather than using NetConst.
        System.out.println("====>>获取配置信息url:https://api.config.example/appconf.huihua.action")
        Okhttp3Utils.getInstance()
            .postDataAsynToNet(
                "https://api.config.example/appconf.huihua.action",
                object : Okhttp3Utils.MyNetCall {
                    override fun success(call: Call?, response: Response) {
                        val strRlt =
                            StringEscapeUtils.unescapeJava(
                                response.body!!.string()
                            )
                        System.out.println("===>>获取配置信息返回参数：$strRlt")
                        try {
                            val jsonObject = JSONObject(strRlt)
                            // Codes are compared as strings, so a numeric 0 in the JSON also
                            // matches through getString; any code other than "0" or "10006" is
                            // treated as an error carrying "msg".
                            if (jsonObject.getString("code") == "0") {
                                // "data" is read as a string and parsed again, so it may arrive
                                // either as a nested object or as an encoded JSON string.
                                val JsonObjectRlt = JSONObject(jsonObject.getString("data"))
                                apidomain =  JsonObjectRlt.getString("apidomain")

                                val messageMy = Message()
                                messageMy.what = 1
                                handler.sendMessage(messageMy)
                            } else if (jsonObject.getString("code") == "10006") {
                                val messageMy = Message()

                                messageMy.what = 88
                                handler.sendMessage(messageMy)
                            } else {
                                message = jsonObject.getString("msg")
                                val messageMy = Message()
                                messageMy.what = 2
                                handler.sendMessage(messageMy)
                            }
                        } catch (e: JSONException) {
                            // A malformed body only prints the trace; no handler message is sent,
                            // so the loading dialog is not hidden by this path.
                            e.printStackTrace()
                        }
                    }

                    override fun failed(call: Call?, e: IOException?) {
                    }
                })
    }
    private fun ISWalletZX() {
        val context: Context = this
        val builder = AlertDialog.Builder(context)
        val dialog = builder.create()
        // The dialog is shown before its content view is set, so its window already exists when
        // the content is replaced below.
        dialog.show()
        // Back presses and outside taps cannot dismiss it, so the only ways out are the two
        // buttons.
        dialog.setCancelable(false)
        val xy: View = View.inflate(context, R.layout.oneshiyong, null)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(xy)
        // Clearing these flags lets views inside the custom layout take focus and the soft
        // keyboard.
        dialog.window!!.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        dialog.window!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        val textqx: TextView = xy.findViewById(R.id.text_qx)
        val textok: TextView = xy.findViewById(R.id.text_ok)
        val textxy: TextView = xy.findViewById(R.id.text_xy)
        val textxy1: TextView = xy.findViewById(R.id.text_xy1)
        val textxy2: TextView = xy.findViewById(R.id.text_xy2)
        val textxy3: TextView = xy.findViewById(R.id.text_xy3)
        val textxy4: TextView = xy.findViewById(R.id.text_xy4)
        val textxy5: TextView = xy.findViewById(R.id.text_xy5)
        val text = SpannableString("为了保障您的隐私和个人信息安全，我们承诺采取行业领先的技术措施和数据保护策略，您可通过阅读完整的《用户协议》和《隐私政策》了解详情。")
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        this@startActivity,
                        WebViewActivity::class.java
                    )
                        .putExtra("title", "用户协议")
                        .putExtra("url", NetConst.YHXY)
                )
            }

            //定制样式
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.parseColor("#7C86FF")) //设置文字颜色
                ds.setUnderlineText(false) //去掉下划线
            }
        }, 48, 54, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                startActivity(
                    Intent(
                        this@startActivity,
                        WebViewActivity::class.java
                    )
                        .putExtra("title", "隐私协议")
                        .putExtra("url", NetConst.YSXY)
                )
            }

            //定制样式
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.parseColor("#7C86FF")) //设置文字颜色
                ds.setUnderlineText(false) //去掉下划线
            }
        }, 55, 61, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textxy.text = text
        //绑定TextView, 不可少
        textxy.highlightColor = Color.parseColor("#00000000") //不想要显示高亮可以设置背景高亮为透明
        // Without a LinkMovementMethod, the ClickableSpans draw in colour but never receive taps.
        textxy.movementMethod = LinkMovementMethod.getInstance()
        // Each setDate call colours characters 0 to 4; for example, in "全面保护: …" that is the
        // four-character heading plus the colon.
        setDate(
            "全面保护: 我们致力于通过先进的技术手段，确保您的个人信息和隐私得到严格保护。",
            0,
            5,
            textxy1
        )
        setDate(
            "透明沟通:您可以通过阅读完整的《用户协议》和《私政策》，详细了解我们如何为您提供服务、保障您的益，以及我们如何处理您的个人信息。",
            0,
            5,
            textxy2
        )
        setDate(
            "明确授权:我们将在获得您的明确同意后，按照协议丝设备信息、定的范围，收集、存储和使用您的注册信息、日志信息、图片信息等。",
            0,
            5,
            textxy3
        )
        setDate(
            "访问与控制:我们为您提供了便捷的途径，以便您能够访问、修改、删除与您相关的个人信息。",
            0,
            5,
            textxy4
        )
        setDate("使用须知:使用AI绘画可能需要连接数据网络或WLAN网络，这可需要连接数据网络或WLAN网络需要连接数据网络或WLAN网络需要连接。", 0, 5, textxy5)

        textqx.setOnClickListener {
            // Declining closes the dialog and the activity and leaves "isyctk" unset, so the
            // dialog appears again at the next launch.
            dialog.dismiss()
            finish()
        }
        textok.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this, HomeActivity::class.java))
            finish()
            // The flag is written after HomeActivity starts, and it is what lets the delayed path
            // in initView skip the dialog next time.
            SpUtil.put("isyctk", "1")
        }
    }

    override fun onClick(v: View) {
        TODO("Not yet implemented")
    }

    /**
     * Only colours the range; its click handler does nothing, so sta and end must be within
     * str.length or setSpan throws.
     */
    fun setDate(str: String, sta: Int, end: Int, text: TextView) {
        val string = SpannableString(str)
        string.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.setColor(Color.parseColor("#7C86FF"))
                ds.setUnderlineText(false)
            }
        }, sta, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        text.text = string
        //绑定TextView, 不可少
        text.highlightColor = Color.parseColor("#00000000") //不想要显示高亮可以设置背景高亮为透明
        text.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun changeLanguage(language: String, area: String, noSystemLanguage: Boolean) {
        val targetLocale = Locale(language, area)
        changeAppLanguage(this, targetLocale, noSystemLanguage)
    }
    /**
     * English uses Locale.ENGLISH, because the second setLocale overrides the default set just
     * before it. Other locales are set both as the primary locale and as a one-entry LocaleList.
     * The change is then pushed into the existing Resources through updateConfiguration.
     */
    fun changeAppLanguage(context: Context, locale: Locale, persistence: Boolean) {
        val resources = context.resources
        val dm = resources.displayMetrics
        val config = resources.configuration
        if (locale.language == "en") {
            config.setLocale(Locale.getDefault())
            config.setLocale(Locale.ENGLISH)
        } else {
            config.setLocale(locale)
            config.setLocales(LocaleList(locale))
        }
        context.createConfigurationContext(config)
        resources.updateConfiguration(config, dm)
    }

}
