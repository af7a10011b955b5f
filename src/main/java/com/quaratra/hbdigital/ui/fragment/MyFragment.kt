/*
 * Shows the signed-in user's profile page (avatar, nickname, ID, points, membership type and
 * expiry) and routes each row tap to login, points, support, agreement, report or settings
 * screens. initView binds the views, registers for EventBus and, when a token is stored, calls
 * getMyPoints; a PhoneLogonEventBus1 event triggers the same fetch. getMyPoints posts the token to
 * the user-info endpoint, stores the parsed profile in bean, and signals the handler, which alone
 * updates the views and hides the loading dialog. Most rows check the stored "token" first and
 * open PhoneLogon when it is empty. onResume refreshes the points line and resets the header
 * through setDate when signed out.
 */
package com.quaratra.hbdigital.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.eventbus.PhoneLogonEventBus1
import com.quaratra.hbdigital.eventbus.TiaozhuanEventBus
import com.quaratra.hbdigital.javabean.MyUserInfo
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.PhoneLogon
import com.quaratra.hbdigital.ui.activity.PointsDetails
import com.quaratra.hbdigital.ui.activity.ReportSuggestions
import com.quaratra.hbdigital.ui.activity.SetFocus
import com.quaratra.hbdigital.ui.activity.WebViewActivity
import com.quaratra.hbdigital.ui.fragment.base.BaseFragment
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.RoundImageView
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils
import com.quaratra.hbdigital.utils.WeChatPayInstance

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

import java.io.IOException

import okhttp3.Call
import okhttp3.Response

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

/***
 * 我的
 */
class MyFragment : BaseFragment(), View.OnClickListener {
    private lateinit var text_phone: TextView
    /**
     * Error text set by the network callbacks just before they send what=2; the handler reads it
     * to show a toast.
     */
    private lateinit var message: String
    private lateinit var text_id: TextView
    private lateinit var text_time: TextView
    private lateinit var text_zjf: TextView
    private lateinit var relative_lxkf: RelativeLayout
    private lateinit var relateve_hycz: RelativeLayout
    private lateinit var relative_jf: RelativeLayout
    private lateinit var relateve_yhxy: RelativeLayout
    private lateinit var relateve_ysxy: RelativeLayout
    private lateinit var relateve_shezhi: RelativeLayout
    private lateinit var relateve_jubao: RelativeLayout
    private lateinit var linear_dl: LinearLayout
    private lateinit var imag_hytype: ImageView
    private lateinit var imag_viptype: ImageView
    private lateinit var imag_hyback: ImageView
    private lateinit var imag_logo: RoundImageView
    /**
     * Last profile parsed from a code "0" response; it stays uninitialized until such a response
     * arrives.
     */
    private lateinit var bean: MyUserInfo

    /**
     * Called on an existing instance but returns a new fragment; a null bundle leaves the new
     * fragment with no arguments.
     */
    fun newInstance(bundle: Bundle?): MyFragment {
        val fragment = MyFragment()
        if (bundle != null) {
            fragment.setArguments(bundle)
        }
        return fragment
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_my
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registration comes before any fetch so a PhoneLogonEventBus1 posted later reaches
        // getmessage; onDestroy undoes it.
        EventBus.getDefault().register(this)
        text_phone = rootView!!.findViewById(R.id.text_phone)
        imag_hytype = rootView!!.findViewById(R.id.imag_hytype)
        text_id = rootView!!.findViewById(R.id.text_id)
        imag_viptype = rootView!!.findViewById(R.id.imag_viptype)
        text_time = rootView!!.findViewById(R.id.text_time)
        text_zjf = rootView!!.findViewById(R.id.text_zjf)
        relative_lxkf = rootView!!.findViewById(R.id.relative_lxkf)
        relateve_hycz = rootView!!.findViewById(R.id.relateve_hycz)
        relative_jf = rootView!!.findViewById(R.id.relative_jf)
        relateve_yhxy = rootView!!.findViewById(R.id.relateve_yhxy)
        imag_logo = rootView!!.findViewById(R.id.imag_logo)
        relateve_ysxy = rootView!!.findViewById(R.id.relateve_ysxy)
        relateve_jubao = rootView!!.findViewById(R.id.relateve_jubao)
        relateve_shezhi = rootView!!.findViewById(R.id.relateve_shezhi)
        linear_dl = rootView!!.findViewById(R.id.linear_dl)
        imag_hyback = rootView!!.findViewById(R.id.imag_hyback)
        relative_lxkf.setOnClickListener(this)
        relateve_shezhi.setOnClickListener(this)
        relateve_jubao.setOnClickListener(this)
        relateve_ysxy.setOnClickListener(this)
        relateve_hycz.setOnClickListener(this)
        relateve_yhxy.setOnClickListener(this)
        relative_jf.setOnClickListener(this)
        linear_dl.setOnClickListener(this)
        imag_hyback.setOnClickListener(this)
        // The fetch runs only when the stored token passes all three checks: for example, an
        // absent token read back as "" or a stored literal "null" skips it, while any other
        // non-empty value calls getMyPoints.
        if (SpUtil.get("token", "") != null) {
            if (SpUtil.get("token", "") != "null") {
                if (SpUtil.get("token", "") != "") {
                    getMyPoints()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.PostThread) //按线程而动
    fun getmessage(messageEvent: PhoneLogonEventBus1) {
        // Refetches the profile after a login event, so the header fills in without recreating the
        // fragment.
        getMyPoints()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.linear_dl -> {
                // When a token is already stored, tapping the header does nothing.
                if (SpUtil.get("token", "") == "") {
                    requireActivity().startActivity(Intent(getActivity(), PhoneLogon::class.java))
                }
            }
            R.id.relative_jf -> {
                if (SpUtil.get("token", "") == "") {
                    ToastUtils.showToast("请先登录")
                    requireActivity().startActivity(Intent(getActivity(), PhoneLogon::class.java))
                } else {
                    // Sets "isjfgm" to "1" before opening the points screen; onResume looks at
                    // this key again when the user returns.
                    SpUtil.put("isjfgm", "1")
                    requireActivity().startActivity(
                        Intent(getActivity(), PointsDetails::class.java)
                            .putExtra("tokens", SpUtil.get("tokens", ""))
                            .putExtra("vipovertime", if (::bean.isInitialized) bean.vipovertime else "")
                    )
                }
            }
            R.id.relative_lxkf -> {
                if (SpUtil.get("token", "") == "") {
                    ToastUtils.showToast("请先登录")
                    requireActivity().startActivity(Intent(getActivity(), PhoneLogon::class.java))
                } else {
                    WeChatPayInstance.getInstance().istz(getActivity())
                }
            }
            // The three known viptypes also post TiaozhuanEventBus("1"). Any other value, or no
            // profile yet, only swaps the image.
            R.id.imag_hyback -> when (if (::bean.isInitialized) bean.viptype else "") {
                "month" -> {
                    imag_viptype.setImageResource(R.mipmap.xufeihuiyuan)
                    EventBus.getDefault().post(TiaozhuanEventBus("1"))
                }
                "common" -> {
                    imag_viptype.setImageResource(R.mipmap.putonghuiyuan)
                    EventBus.getDefault().post(TiaozhuanEventBus("1"))
                }
                "year" -> {
                    imag_viptype.setImageResource(R.mipmap.xufeihuiyuan)
                    EventBus.getDefault().post(TiaozhuanEventBus("1"))
                }
                else -> {
                    imag_viptype.setImageResource(R.mipmap.hyback)
                }
            }
            R.id.relateve_hycz -> {
                // Posts the same event as the membership image but without a login check or image
                // change.
                EventBus.getDefault().post(TiaozhuanEventBus("1"))
            }
            R.id.relateve_yhxy -> {
                requireActivity().startActivity(
                    Intent(getActivity(), WebViewActivity::class.java)
                        .putExtra("title", "用户协议")
                        .putExtra("url", NetConst.YHXY)
                )
            }
            R.id.relateve_ysxy -> {
                requireActivity().startActivity(
                    Intent(getActivity(), WebViewActivity::class.java)
                        .putExtra("title", "隐私协议")
                        .putExtra("url", NetConst.YSXY)
                )
            }
            R.id.relateve_jubao -> {
                if (SpUtil.get("token", "") == "") {
                    ToastUtils.showToast("请先登录")
                    requireActivity().startActivity(Intent(getActivity(), PhoneLogon::class.java))
                } else {
                    // Opens through the fragment's own startActivity rather than requireActivity,
                    // with the same result of launching the screen.
                    startActivity(Intent(getActivity(), ReportSuggestions::class.java))
                }
            }
            R.id.relateve_shezhi -> {
                if (SpUtil.get("token", "") == "") {
                    ToastUtils.showToast("请先登录")
                    requireActivity().startActivity(Intent(getActivity(), PhoneLogon::class.java))
                } else {
                    startActivity(Intent(getActivity(), SetFocus::class.java))
                }
            }
        }
    }

    /**
     * Network callbacks arrive off the main thread, so results are handed to this Handler before
     * any view is touched. The no-arg Handler binds to the looper of the thread that constructs
     * the fragment. Codes used: 1 means bean holds a fresh profile, 2 means the message field
     * holds server, network or data error text, and 88 means the server answered code "10006".
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                88 -> {
                    DialogUtils.hideLoadingDialog()
                    MyApplication.init()
                }
                1 -> {
                    // Saves the points value first, because the points line below reads it back
                    // from SpUtil instead of from bean.
                    SpUtil.put("tokens", bean.tokens)
                    // With no attached activity this returns out of handleMessage, so none of the
                    // remaining view updates or the dialog hiding for this message run.
                    Glide.with(activity ?: return).load(bean.cover).error(R.mipmap.ico_zwlogo).into(
                        imag_logo
                    )
                    text_phone.setText(bean.nickname)
                    text_id.setText("ID:" + bean.bid)
                    text_zjf.setText(
                        "我的积分:" + SpUtil.get("tokens", "")
                    )
                    // An empty expiry clears the line; any other value is shown followed by the
                    // expiry suffix, so a stored date string D becomes "D 到期".
                    if (bean.vipovertime == "") {
                        text_time.setText("")
                    } else {
                        text_time.setText(
                            "${bean.vipovertime} 到期"
                        )
                    }
                    // Picks both membership images from viptype: month and year share the renewal
                    // image but differ in the badge, common gets its own pair, and any other value
                    // falls back to the hyback image and the ico_zshy badge.
                    when (bean.viptype) {
                        "month" -> {
                            imag_hytype.setImageResource(R.mipmap.ico_ydhy)
                            imag_viptype.setImageResource(R.mipmap.xufeihuiyuan)

                        }
                        "year" -> {
                            imag_hytype.setImageResource(R.mipmap.ico_ndhy)
                            imag_viptype.setImageResource(R.mipmap.xufeihuiyuan)
                        }
                        "common" -> {
                            imag_viptype.setImageResource(R.mipmap.putonghuiyuan)
                            imag_hytype.setImageResource(R.mipmap.ico_pthy)
                        }
                        else -> {
                            imag_hytype.setImageResource(R.mipmap.ico_zshy)
                            imag_viptype.setImageResource(R.mipmap.hyback)
                        }
                    }
                    // The dialog opened in getMyPoints is hidden only after all fields are set.
                    DialogUtils.hideLoadingDialog()

                }
                2 -> {
                    DialogUtils.hideLoadingDialog()
                    // Shows whichever text the failing path stored in the message field.
                    ToastUtils.showToast(message)
                }
                3 -> {
                    DialogUtils.hideLoadingDialog()
                }
            }
        }
    }

    private fun getMyPoints() {
        // The loading dialog opened here is closed by the handler for codes 1, 2, 3 and 88.
        DialogUtils.showLoadingDialog(getActivity())
        // The token is sent as a query parameter appended as is, with no encoding; an empty stored
        // token still produces a request.
        val url: String = NetConst.GETUSERINFO + "?token=" + SpUtil.get("token", "")
        // the request url carries the login token, so only the endpoint is logged
        println("====>>获取个人信息url:" + NetConst.GETUSERINFO)
        val okhttp3Utils = Okhttp3Utils.getInstance()
        okhttp3Utils.postDataAsynToNet(url, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                val data = StringEscapeUtils.unescapeJava(response.body!!.string())
                println("===>>获取个人信息返回参数：$data")
                try {
                    val jsonObject = JSONObject(data)
                    // A response without a "code" key throws JSONException and ends in the generic
                    // data-error toast.
                    val code = jsonObject.getString("code")
                    if (code == "0") {
                        // The "data" field holds JSON text, so it is parsed a second time before
                        // "userinfo" is read from it.
                        val data = JSONObject(jsonObject.getString("data"))
                        // bean is assigned before what=1 is sent, so the handler reads the new
                        // value. Until a code "0" response arrives, bean stays unset, so the
                        // relative_jf and imag_hyback clicks check it before reading it.
                        bean = JsonUtil.parseJsonToBean(data.getString("userinfo"), MyUserInfo::class.java)
                        val message = Message()
                        message.what = 1
                        handler.sendMessage(message)
                    } else if (code == "10006") {
                        val message = Message()
                        message.what = 88
                        handler.sendMessage(message)
                    } else {
                        // At this point only the field named message is in scope, so the server's
                        // "msg" text goes into the field; the local Message declared next is a
                        // separate variable.
                        message = jsonObject.getString("msg")
                        val message = Message()
                        message.what = 2
                        handler.sendMessage(message)
                    }
                } catch (e: JSONException) {
                    // Any missing key or malformed JSON in the steps above lands here, so the user
                    // sees a data-error toast instead of a crash.
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply { what = 2 })
                }
            }

            override fun failed(call: Call?, e: IOException?) {
                // Network failures get their own error text but follow the same what=2 route to
                // the handler.
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Rereads the stored points each time the page returns, so a value saved by another screen
        // appears without refetching the profile.
        text_zjf.setText("我的积分:" + SpUtil.get("tokens", ""))
        // A stored "2" is reset to "1" and posts the same event as the membership row, so the
        // event fires once for each time the value is set.
        if (SpUtil.get("isjfgm", "") == "2") {
            SpUtil.put("isjfgm", "1")
            EventBus.getDefault().post(TiaozhuanEventBus("1"))
        }
        // Runs after the points line is set, so for a signed-out user its "0" text replaces the
        // stored value.
        setDate()
    }

    /**
     * Only resets the views to the signed-out state; signed-in values come solely from handler
     * case 1.
     */
    fun setDate() {
        if (SpUtil.get("token", "") == "") {
            imag_logo.setImageResource(R.mipmap.ico_zwlogo)
            text_phone.text = "请登录"
            text_id.text = "ID："
            text_time.text = "请登录查看"
            text_zjf.text = "我的积分:0"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters in onDestroy rather than onDestroyView, pairing with the registration in
        // initView.
        EventBus.getDefault().unregister(this)
    }
}
