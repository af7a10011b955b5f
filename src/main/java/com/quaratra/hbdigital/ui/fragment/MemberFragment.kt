/*
 * Loads membership plans and agreement text from the server, shows the plans in a three-column
 * grid, and starts a WeChat or Alipay payment for the chosen plan. Network callbacks never touch
 * views. They store results in fields and post a numbered Message to handler, which updates the UI
 * and hides the loading dialog. The packgeid field is set from the first plan and then from
 * MemberEventBus events, and chargetype is set by the pay icons; rightDatelist sends both to the
 * server. Alipay results come back through a second handler, mHandler. The fragment registers with
 * EventBus in initView and unregisters in onDestroy.
 */
package com.quaratra.hbdigital.ui.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alipay.sdk.app.PayTask
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.MemberAdapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.eventbus.MemberEventBus
import com.quaratra.hbdigital.eventbus.PhoneLogonEventBus1
import com.quaratra.hbdigital.javabean.MemberFragmentBean
import com.quaratra.hbdigital.javabean.PlayBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.net.Okhttp3Utils.MyNetCall
import com.quaratra.hbdigital.ui.activity.PhoneLogon
import com.quaratra.hbdigital.ui.activity.WebViewActivity
import com.quaratra.hbdigital.ui.fragment.base.BaseFragment
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.PayResult
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.SpacesItemDecoration
import com.quaratra.hbdigital.utils.ToastUtils
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

import java.io.IOException

import okhttp3.Call
import okhttp3.Response

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

//会员支付
class MemberFragment : BaseFragment(), View.OnClickListener {
    private var list_view: RecyclerView? = null
    private var linear_hz: LinearLayout? = null
    private lateinit var linear_xj: LinearLayout
    private var api: IWXAPI? = null
    private var text_price: TextView? = null
    private var linear_wxxz: LinearLayout? = null
    private var text_counte: TextView? = null
    /**
     * Filled on the network thread before message 1 is posted, then read with !! by handler, so
     * nothing may post 1 without setting it first.
     */
    private var bean: MemberFragmentBean? = null
    private var imag_wx: ImageView? = null
    private var imag_zfb: ImageView? = null
    /**
     * Holds the agreement lines joined together, rebuilt from empty each time message 1 is
     * handled.
     */
    private var nrsm: String? = ""
    /**
     * Agreement checkbox state. It starts false, so text_kt refuses to pay until linear_gx has
     * been tapped an odd number of times.
     */
    private var isxz: Boolean = false
    private var imagxy: ImageView? = null
    private var text_kt: TextView? = null
    private var linear_gx: LinearLayout? = null
    private var text_xy: TextView? = null
    private var linear_hh: LinearLayout? = null
    private var linear_wd: LinearLayout? = null
    private var linear_xz: LinearLayout? = null
    private var linear_tx: LinearLayout? = null
    private lateinit var linear_fg: LinearLayout
    private lateinit var linear_td: LinearLayout
    private var text_sm: TextView? = null
    private var playBean: PlayBean? = null
    private var adapter: MemberAdapter? = null
    /**
     * Empty until the plans load or a MemberEventBus event arrives, and sent as it is in the pay
     * request.
     */
    private var packgeid: String? = ""
    /**
     * "3" selects WeChat and "1" selects Alipay. When message 3 is handled, any value other than
     * "1" takes the WeChat path.
     */
    private var chargetype: String? = "3"
    /**
     * Error text for message 2. Every sender of 2 sets it first, because handler shows it with !!.
     */
    private var message: String? = null
    /**
     * Builds a fresh fragment and attaches the bundle only when it is non-null. Because it is an
     * instance member, an existing instance is needed to call it.
     */
    fun newInstance(bundle: Bundle?): MemberFragment {
        val fragment = MemberFragment()
        if (bundle != null) {
            fragment.arguments = bundle
        }
        return fragment
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_member
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registered here and removed in onDestroy, so plan selections from MemberEventBus reach
        // getmessage while the fragment exists.
        EventBus.getDefault().register(this)
        list_view = rootView!!.findViewById<RecyclerView>(R.id.list_view)
        //设置为纵向布局
        list_view!!.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        // The grid manager set below replaces the linear one, so plans show three per row with a
        // spacing of 20 from SpacesItemDecoration.
        val gridLayoutManager = GridLayoutManager(context, 3)
        list_view!!.addItemDecoration(SpacesItemDecoration(20))
        list_view!!.setLayoutManager(gridLayoutManager)
        imag_wx = rootView!!.findViewById<ImageView>(R.id.imag_wx)
        imag_zfb = rootView!!.findViewById<ImageView>(R.id.imag_zfb)
        text_kt = rootView!!.findViewById<TextView>(R.id.text_kt)
        imagxy = rootView!!.findViewById<ImageView>(R.id.imagxy)
        linear_gx = rootView!!.findViewById<LinearLayout>(R.id.linear_gx)
        text_xy = rootView!!.findViewById<TextView>(R.id.text_xy)
        linear_hh = rootView!!.findViewById<LinearLayout>(R.id.linear_hh)
        linear_wd = rootView!!.findViewById<LinearLayout>(R.id.linear_wd)
        linear_xz = rootView!!.findViewById<LinearLayout>(R.id.linear_xz)
        text_sm = rootView!!.findViewById<TextView>(R.id.text_sm)
        linear_tx = rootView!!.findViewById<LinearLayout>(R.id.linear_tx)
        linear_fg = rootView!!.findViewById<LinearLayout>(R.id.linear_fg)
        linear_td = rootView!!.findViewById<LinearLayout>(R.id.linear_td)
        linear_wxxz = rootView!!.findViewById<LinearLayout>(R.id.linear_wxxz)
        linear_hz = rootView!!.findViewById<LinearLayout>(R.id.linear_hz)
        linear_xj = rootView!!.findViewById<LinearLayout>(R.id.linear_xj)
        text_price = rootView!!.findViewById<TextView>(R.id.text_price)
        text_counte = rootView!!.findViewById<TextView>(R.id.text_counte)
        linear_hz!!.setOnClickListener(this)
        linear_xj.setOnClickListener(this)
        linear_wxxz!!.setOnClickListener(this)
        linear_td.setOnClickListener(this)
        linear_fg.setOnClickListener(this)
        linear_tx!!.setOnClickListener(this)
        linear_xz!!.setOnClickListener(this)
        imag_wx!!.setOnClickListener(this)
        linear_wd!!.setOnClickListener(this)

        linear_gx!!.setOnClickListener(this)
        imag_zfb!!.setOnClickListener(this)
        text_kt!!.setOnClickListener(this)
        text_xy!!.setOnClickListener(this)
        linear_hh!!.setOnClickListener(this)
        // Called last, after every view is found, because handler writes to list_view and text_sm
        // when the copy arrives.
        getMyPoints()
    }


    override fun onResume() {
        super.onResume()
    }


    /**
     * Only the pay icons, the open button, the agreement toggle and the agreement link have
     * branches here.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Swaps both icons so exactly one method looks selected, and stores the WeChat code.
            R.id.imag_wx -> {
                imag_wx!!.setImageResource(R.mipmap.ico_wxplay)
                imag_zfb!!.setImageResource(R.mipmap.ico_zfbplayh)
                chargetype = "3"
            }
            R.id.imag_zfb -> {
                chargetype = "1"
                imag_wx!!.setImageResource(R.mipmap.ico_wxplayh)
                imag_zfb!!.setImageResource(R.mipmap.ico_zfbplay)
            }
            // The checks run in order: agreement first, then login. A missing token falls back to
            // "", which sends the user to PhoneLogon instead of requesting pay parameters.
            R.id.text_kt -> {
                if (!isxz) {//未选中会员协议
                    ToastUtils.showToast("请勾选会员协议")
                    return
                }
                if (SpUtil.get("token", "") == "") {
                    ToastUtils.showToast("请先登录")
                    startActivity(
                        Intent(
                            activity,
                            PhoneLogon::class.java
                        )
                    )
                    return
                }
                rightDatelist()
            }
            // Each tap flips isxz and swaps the checkbox image to match.
            R.id.linear_gx -> if (isxz) {
                isxz = false
                imagxy!!.setImageResource(R.mipmap.ico_wxz)
            } else {
                isxz = true
                imagxy!!.setImageResource(R.mipmap.ico_yxz)
            }
            // Opens the agreement page in WebViewActivity using the NetConst.HYXY url and a fixed
            // title.
            R.id.text_xy -> requireActivity().startActivity(
                Intent(
                    activity,
                    WebViewActivity::class.java
                )
                    .putExtra("title", "会员协议").putExtra("url", NetConst.HYXY)
            )
        }
    }

    /**
     * 获取文案信息
     */
    private fun getMyPoints() {
        // Every outcome below posts to handler, and every handler branch hides this dialog.
        DialogUtils.showLoadingDialog(activity)
        var url = NetConst.GETWAINFO
        // Adds the test=1 query parameter to the copy request.
        url = "$url?test=1"
        println("====>>获取文案信息url:$url")
        val net = Okhttp3Utils.getInstance()
        net.postDataAsynToNet(url, object : MyNetCall {
            override fun success(call: Call?, response: Response) {
                // Java escape sequences in the body are unescaped before JSON parsing, and the
                // body is assumed to be present.
                val data: String = StringEscapeUtils.unescapeJava(response.body!!.string())
                println("===>>获取文案信息返回参数：$data")
                try {
                    val jsonObject = JSONObject(data)
                    // The code field is compared as a string: "0" is success, "10006" maps to
                    // message 88, and anything else shows the server's msg.
                    if (jsonObject.getString("code") == "0") {
                        bean = JsonUtil.parseJsonToBean(
                            jsonObject.getString("data"),
                            MemberFragmentBean::class.java
                        )
                        val message = Message()
                        message.what = 1
                        handler.sendMessage(message)
                    } else if (jsonObject.getString("code") == "10006") {
                        val message = Message()
                        message.what = 88
                        handler.sendMessage(message)
                    } else {
                        // Sets the message field. The local val declared on the next line shadows
                        // it only from there on.
                        message = jsonObject.getString("msg")
                        val message = Message()
                        message.what = 2
                        handler.sendMessage(message)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply { what = 2 })
                }
            }

            // A transport failure also becomes message 2, with a network-error text.
            override fun failed(call: Call?, e: IOException?) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }
        })
    }

    //    packgeid
    //  chargetype
    // 支付参数
    private fun rightDatelist() {
        // Sends token, packgeid and chargetype as JSON. The values are read at tap time, so the
        // last icon tapped and the last plan event decide the order.
        DialogUtils.showLoadingDialog(activity)
        val url = NetConst.GETPAYCS
        println("===>>获取支付参数url：$url")
        val `object` = JSONObject()
        try {
            `object`.put("token", SpUtil.get("token", ""))
            `object`.put("packgeid", packgeid)
            `object`.put("chargetype", chargetype)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val json: String = `object`.toString()
        println("===>>获取支付参数参数：packgeid=$packgeid, chargetype=$chargetype")
        val net: Okhttp3Utils = Okhttp3Utils.getInstance()
        net.doPostJson(url, json, object : MyNetCall {
            override fun success(call: Call?, response: Response) {
                val result: String = StringEscapeUtils.unescapeJava(response.body!!.string())
                println("===>>获取支付参数返回：$result")
                try {
                    val jsonObject = JSONObject(result)
                    if (jsonObject.getString("code") == "0") {
                        // playBean is stored before message 3, whose handling reads either
                        // zfb_orderInfo or wx_orderInfo from it.
                        playBean = JsonUtil.parseJsonToBean(
                            jsonObject.getString("data"),
                            PlayBean::class.java
                        )
                        val message = Message()
                        message.what = 3
                        handler.sendMessage(message)
                    } else if (jsonObject.getString("code") == "10006") {
                        val message = Message()
                        message.what = 88
                        handler.sendMessage(message)
                    } else {
                        message = jsonObject.getString("msg")
                        val message = Message()
                        message.what = 2
                        handler.sendMessage(message)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply { what = 2 })
                }
            }

            override fun failed(call: Call?, e: IOException?) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }
        })
    }

    //    支付宝支付
    @SuppressLint("HandlerLeak")
    private val SDK_PAY_FLAG = 11
    private val mHandler: Handler

    /**
     * Runs at construction, so the no-argument Handler binds to the looper of the thread that
     * builds the fragment.
     */
    init {
        mHandler = object : Handler() {
            @SuppressLint("HandlerLeak")
            override fun handleMessage(msg: Message) {
                if (msg.what == SDK_PAY_FLAG) {
                    // The obj here is the map that payV2 returned in aliPay, cast without a check.
                    val ob: Map<String, String> = msg.obj as Map<String, String>
                    val payResult = PayResult(ob)
                    val resultInfo =
                        payResult.result //同步回调结果仅作为用户支付完成后的前端跳转提示信息，用户最终支付结果以服务器异步通知为准
                    val resultStatus: String = payResult.resultStatus

                    // Only a resultStatus of exactly "9000" counts as success; any other value
                    // shows the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        //支付成功
                        ToastUtils.showToast("支付成功");
                        // Posts PhoneLogonEventBus1("1") so other EventBus subscribers can react
                        // to the completed payment.
                        val phoneLogonEventBus = PhoneLogonEventBus1("1")
                        EventBus.getDefault().post(phoneLogonEventBus)
                    } else {
                        //支付失败
                        ToastUtils.showToast("支付失败");
                    }
                }
            }
        }
    }

    /**
     * payV2 blocks, so it runs on a new thread. Its result goes back to the main thread through
     * mHandler under SDK_PAY_FLAG.
     */
    fun aliPay(orderStr: String) {
        val payRunnable =
            Runnable {
                val payTask =
                    PayTask(activity)
                var result: Map<String, String>? = null
                try {
                    result = payTask.payV2(orderStr, true)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val message = Message()
                message.what = SDK_PAY_FLAG
                message.obj = result
                mHandler.sendMessage(message)
            }
        Thread(payRunnable).start()
    }

    //  微信支付
    fun wxPay() {
        try {
            // A new IWXAPI is created and registered with the order's appid on every call.
            api = WXAPIFactory.createWXAPI(activity, null)
            api!!.registerApp(playBean!!.wx_orderInfo.appid)
            val request: PayReq = PayReq()
            request.appId = playBean!!.wx_orderInfo.appid
            request.partnerId = playBean!!.wx_orderInfo.partnerid
            request.prepayId = playBean!!.wx_orderInfo.prepayid
            request.nonceStr = playBean!!.wx_orderInfo.noncestr
            request.timeStamp = playBean!!.wx_orderInfo.timestamp
            request.packageValue = playBean!!.wx_orderInfo.packtab
            request.sign = playBean!!.wx_orderInfo.sign
            api!!.sendReq(request)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * PostThread delivers on the posting thread. The event's type becomes the plan id sent by the
     * next rightDatelist call.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    fun getmessage(messageEvent: MemberEventBus) {
        // Replaces the default first-plan id set when message 1 was handled.
        packgeid = messageEvent.type
    }

    /**
     * Handler() binds to the looper of the thread that builds the fragment, so network callbacks
     * hand results here by code. 1 means the copy is loaded, 2 means the message field holds a
     * server, network or data error text, 3 means the pay parameters are ready, and 88 means the
     * server answered 10006.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 1) {//文案信息获取成功
                nrsm=""
                // With an empty plan list, packgeid keeps its previous value and no plan is marked
                // selected.
                if(bean!!.membershipplan.size>0){
                    packgeid = bean!!.membershipplan[0].packgeid
                    // Marks the first plan selected before the adapter is built, so it shows as
                    // selected in the grid.
                    bean!!.membershipplan[0].isxz = true
                }
                // Each agreement entry is followed by a newline. For example, entries "A" and "B"
                // give "A\nB\n".
                for(i in 0 until bean!!.agreement.size){
                    nrsm = nrsm+bean!!.agreement[i]+"\n"
                }
//               默认第一项为选中状
                adapter = MemberAdapter(bean!!.membershipplan, context)
                list_view!!.setAdapter(adapter)
                text_sm!!.setText(nrsm)
                DialogUtils.hideLoadingDialog()
            } else if (msg.what == 2) {//获取失败
                DialogUtils.hideLoadingDialog()
                ToastUtils.showToast(message!!)
            } else if (msg.what == 3) {
                DialogUtils.hideLoadingDialog()
                // The pay method is read when the parameters arrive, so a tap on a pay icon while
                // the request is in flight decides which SDK runs.
                if (chargetype.equals("1")) {//支付宝
                    aliPay(playBean!!.zfb_orderInfo)
                } else {//微信
                    wxPay()
                }
            } else if (msg.what == 88) {
                DialogUtils.hideLoadingDialog()
                // For code 10006, only the dialog is hidden and MyApplication.init() is called; no
                // toast is shown.
                MyApplication.init()
            }
        }
    }

    override fun onPause() {
        super.onPause()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters here instead of in onDestroyView, matching the fragment lifetime rather than
        // the view lifetime.
        EventBus.getDefault().unregister(this)
    }


}
