/*
 * Builds a home screen that fetches a row of category names and a paged two-column list from the
 * server, and reloads the list whenever a category is chosen. Network callbacks never touch views.
 * They store results in fields (hxliststring, sxlist, message) and post a numbered Message to
 * handler, which updates adapters, refresh state and the loading dialog on the fragment's thread.
 * On a first launch, when the "isone" preference is not "1", a device report is sent and a dialog
 * is shown; only the report's success starts the category fetch, and that fetch in turn requests
 * the first list page. Pull-to-refresh resets pageNum to 1, load-more raises it, and a
 * HomeListEventBus event switches typename and reloads from page 1, while the toolbar background
 * fades in as the app bar collapses.
 */
package com.quaratra.hbdigital.ui.fragment

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.HomeListAdapter
import com.quaratra.hbdigital.adapter.HomeRcykAdapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.eventbus.HomeListEventBus
import com.quaratra.hbdigital.javabean.HomeHxBean
import com.quaratra.hbdigital.javabean.HomeListBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.AiVideo
import com.quaratra.hbdigital.ui.activity.Painting
import com.quaratra.hbdigital.ui.activity.Search
import com.quaratra.hbdigital.ui.fragment.base.BaseFragment
import com.quaratra.hbdigital.utils.ClassicsFooter
import com.quaratra.hbdigital.utils.ClassicsHeader
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.GetInfoUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.SpacesItemDecoration
import com.quaratra.hbdigital.utils.ToastUtils
import com.luck.picture.lib.thread.PictureThreadUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode
import java.io.IOException
import kotlin.math.abs
import okhttp3.Call
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class HomeFragment : BaseFragment(), View.OnClickListener {
    private lateinit var list_view: RecyclerView
    private lateinit var fbrefresh: SmartRefreshLayout
    /**
     * Page sent by rightDatelist. A value of 1 makes the handler replace the adapter (case 3), and
     * any higher value passes the page to the existing adapter (case 4).
     */
    private var pageNum = 1

    /**
     * Written by the list callback off the main thread and read by handler cases 3 and 4. It is
     * lateinit, so a response must have set it before either case runs.
     */
    private lateinit var sxlist: MutableList<HomeListBean>

    private lateinit var hxlist: RecyclerView
    private lateinit var hxadapter: HomeListAdapter
    /**
     * Category items built from hxliststring in case 1; only the first item is marked isxz.
     */
    private lateinit var hxbean: MutableList<HomeHxBean>
    /**
     * Raw category names parsed from the "aitoolcate" field of the category response.
     */
    private lateinit var hxliststring: MutableList<String>
    /**
     * Category name sent as "name" in list requests. Case 1 sets it to the first category, and
     * HomeListEventBus events replace it.
     */
    private var typename = ""

    private lateinit var sxlistadapter: HomeRcykAdapter

    private lateinit var painting: ImageView
    private lateinit var video: ImageView
    private lateinit var imag_scean: ImageView

    private lateinit var toolbar: Toolbar
    private lateinit var appBarLayout:AppBarLayout
        
    private lateinit var clssheader: ClassicsHeader
    private lateinit var classicsfooter: ClassicsFooter
    /**
     * Arguments are attached only when a bundle is given, so a null bundle leaves the new fragment
     * without arguments.
     */
    fun newInstance(bundle: Bundle?): HomeFragment {
        val fragment = HomeFragment()
        if (null != bundle) {
            fragment.arguments = bundle
        }
        return fragment
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Registers with EventBus here, matched by the unregister in onDestroy, then wires the views
     * and picks the startup path.
     */
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        hxbean = mutableListOf()
        hxliststring = mutableListOf()
        clssheader = ClassicsHeader(activity)
        classicsfooter = ClassicsFooter(activity)
        toolbar = rootView!!.findViewById(R.id.toolbar)
        appBarLayout = rootView!!.findViewById(R.id.app_bar)
        // Example: an offset of -150 with a totalScrollRange of 300 gives 0.5, which
        // calculateGradientColor turns into alpha 127.
        appBarLayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            // 计算滚动百分比（0.0 表示完全展开，1.0 表示完全折叠）
            val scrollPercent = abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange
            // 计算渐变色（透明 -> 深色）
            val color = calculateGradientColor(scrollPercent)
            // 设置 Toolbar 背景色
            toolbar.setBackgroundColor(color)
        }
        hxlist = rootView!!.findViewById(R.id.hxlist)
        hxlist.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        fbrefresh = rootView!!.findViewById(R.id.fbrefresh)
        // Refresh restarts at page 1, and load-more asks for the next page; case 2 takes that page
        // back if the load fails.
        fbrefresh.setEnableRefresh(true)
        fbrefresh.setEnableLoadMore(true)
        fbrefresh.setOnRefreshListener {
            pageNum = 1
            rightDatelist()
        }
        fbrefresh.setOnLoadMoreListener {
            pageNum = pageNum + 1
            rightDatelist()
        }
        list_view = rootView!!.findViewById(R.id.list_view)
        list_view.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The list ends up as a two-column grid with 20 spacing from SpacesItemDecoration.
        val layoutManager = GridLayoutManager(context, 2)
        list_view.addItemDecoration(SpacesItemDecoration(20))
        list_view.layoutManager = layoutManager
        painting = rootView!!.findViewById(R.id.painting)
        video = rootView!!.findViewById(R.id.video)
        imag_scean = rootView!!.findViewById(R.id.imag_scean)
        painting.setOnClickListener(this)
        video.setOnClickListener(this)
        imag_scean.setOnClickListener(this)
        // When "isone" is "1", the first-open report has already succeeded, so categories load at
        // once. Otherwise the report runs first, its success (case 5) sets the flag and loads the
        // categories, and the ISWalletZX dialog appears meanwhile.
        if (SpUtil.get("isone", "") == "1") {
            getMyPoints()
        } else {
            rightDatelistyzm()
            ISWalletZX()
        }
    }

    /**
     * 首设备次上报数据
     */
    private fun rightDatelistyzm() {
        // Sends the version, the device brand as appchannel, and the device identifiers as JSON. A
        // JSONException while building is only logged, and whatever fields were already put are
        // still sent.
        val url: String = NetConst.ONEADDDATE
        println("===>>首次打开上报数据url：$url")
        val data = JSONObject()
        try {
            data.put("version", MyApplication.versionname)
            data.put("appchannel", GetInfoUtils.getDeviceBrand())
            data.put("android_id", GetInfoUtils.getAndroidId(requireActivity()))
            data.put("oaid", GetInfoUtils.getOAID(requireActivity()))
            data.put("imei", GetInfoUtils.getIMEI(requireActivity()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = data.toString()
        println("===>>首次打开上报数据参数：$dataStr")
        // Code "0" leads to case 5, "10006" to case 88, and any other code shows "msg" through
        // case 2. A network failure shows its own text through case 2, and the flag stays unset.
        Okhttp3Utils.getInstance().doPostJson(url, dataStr, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call, response: Response) {
                val string = response.body!!.string()
                try {
                    println("===>>首次打开上报数据返回：$string")
                    val jsonObject = JSONObject(string)
                    if (jsonObject.getString("code") == "0") {
                        val handmessage = Message()
                        handmessage.what = 5
                        handler.sendMessage(handmessage)
                    } else if (jsonObject.getString("code") == "10006") {
                        val handmessage = Message()
                        handmessage.what = 88
                        handler.sendMessage(handmessage)
                    } else {
                        message = jsonObject.getString("msg")
                        val handmessage = Message()
                        handmessage.what = 2
                        handler.sendMessage(handmessage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply { what = 2 })
                }
            }

            override fun failed(call: Call, e: IOException) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }
        })
    }

    /**
     * 获取首页头部分类
     */
    private fun getMyPoints() {
        // The loading dialog shown here is hidden by whichever handler case the response leads to.
        DialogUtils.showLoadingDialog(activity)
        val url: String = NetConst.GETHOMETYPE
        println("====>>获取首页分类url:$url")
        Okhttp3Utils.getInstance().postDataAsynToNet(url, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call, response: Response) {
                val string = response.body!!.string()
                println("===>>获取首页分类返回参数：$string")
                try {
                    val jsonObject = JSONObject(string)
                    if (jsonObject.getString("code") == "0") {
                        // The "data" field is read as a string and parsed again; its "aitoolcate"
                        // list becomes hxliststring, and case 1 then builds the category row from
                        // it.
                        val jsonObject1 = JSONObject(jsonObject.getString("data"))
                        hxliststring = JsonUtil.parseJsonToListint(
                            jsonObject1.getString("aitoolcate"),
                            StringListTypeToken().type
                        ) as (MutableList<String>)

                        val handmessage = Message()
                        handmessage.what = 1
                        handler.sendMessage(handmessage)
                    } else if (jsonObject.getString("code") == "10006") {
                        val handmessage = Message()
                        handmessage.what = 88
                        handler.sendMessage(handmessage)
                    } else {
                        message = jsonObject.getString("msg")
                        val handmessage = Message()
                        handmessage.what = 2
                        handler.sendMessage(handmessage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply { what = 2 })
                }
            }

            override fun failed(call: Call, e: IOException) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }
        })
    }

    /**
     * Requests page pageNum with 10 items for the current typename; the "wrods" and "type" fields
     * are always sent empty.
     */
    private fun rightDatelist() {
        DialogUtils.showLoadingDialog(activity)
        val url: String = NetConst.GETHOMELIST
        println("===>>获取首页列表url：$url")
        val data = JSONObject()
        try {
            data.put("pagesize", "10")
            // pageno is sent as a JSON number, while pagesize is sent as a string.
            data.put("pageno", pageNum)
            data.put("name", typename)
            data.put("wrods", "")
            data.put("type", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val dataStr = data.toString()
        println("===>>获取首页列表参数：$dataStr")
        Okhttp3Utils.getInstance().doPostJson(url, dataStr, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call, response: Response) {
                val string = response.body!!.string()
                try {
                    println("===>>获取首页列表返回：$string")
                    val jsonObject = JSONObject(string)
                    if (jsonObject.getString("code") == "0") {
                        val jsonObject1 = JSONObject(jsonObject.getString("data"))
                        // Each response replaces sxlist. Whether case 3 or case 4 follows depends
                        // on pageNum as it stands when the response arrives.
                        sxlist = JsonUtil.parseJsonToListint(
                            jsonObject1.getString("list"),
                            HomeListTypeToken().type
                        ) as (MutableList<HomeListBean>)

                        val handmessage = Message()
                        if (pageNum == 1) {
                            handmessage.what = 3
                        } else {
                            handmessage.what = 4
                        }
                        handler.sendMessage(handmessage)
                    } else if (jsonObject.getString("code") == "10006") {
                        val handmessage = Message()
                        handmessage.what = 88
                        handler.sendMessage(handmessage)
                    } else {
                        message = jsonObject.getString("msg")
                        val handmessage = Message()
                        handmessage.what = 2
                        handler.sendMessage(handmessage)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply { what = 2 })
                }
            }

            override fun failed(call: Call, e: IOException) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }
        })
    }

    /**
     * PostThread delivers on the poster's thread, so the work moves to the UI thread before the
     * page resets to 1 and the list reloads with the event's type.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    fun getmessage(messageEvent: HomeListEventBus) {
        PictureThreadUtils.runOnUiThread {
            typename = messageEvent.type
            pageNum = 1
            rightDatelist()
        }
    }

    /**
     * Error text that network callbacks write just before posting case 2, which shows it as a
     * toast.
     */
    private lateinit var message: String
    /**
     * Painting receives type "5" and AiVideo receives type "6" as extras; Search receives no
     * extra.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.painting -> {//AI绘画
                requireActivity().startActivity(
                    Intent(activity, Painting::class.java)
                        .putExtra("type", "5")
                )
            }

            R.id.video -> {//AI视频
                requireActivity().startActivity(
                    Intent(activity, AiVideo::class.java)
                        .putExtra("type", "6")
                )
            }

            R.id.imag_scean -> {//搜索
                requireActivity().startActivity(
                    Intent(activity, Search::class.java)
                )
            }
        }
    }

    /**
     * Shows a non-cancelable dialog from the twoshiyong layout on a transparent window background.
     * Both text_qx and text_ok only dismiss it.
     */
    private fun ISWalletZX() {
        val ad = AlertDialog.Builder(activity).create()
        ad.show()
        ad.setCancelable(false)
        val v = View.inflate(activity, R.layout.twoshiyong, null)
        val window = ad.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ad.setContentView(v)
        //允许对话框获取焦点并弹出输入法
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        //设置键盘弹出方式
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        val text_qx = v.findViewById<TextView>(R.id.text_qx)
        val text_ok = v.findViewById<TextView>(R.id.text_ok)
        text_qx.setOnClickListener { ad.dismiss() }
        text_ok.setOnClickListener { ad.dismiss() }
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Pairs with the register in initView, so the bus stops delivering HomeListEventBus events to
     * this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. Codes:
     * 1 categories, 2 error message, 3 first page, 4 further page, 5 first-open report done, 88
     * server code 10006.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {//获取分类
                    // Cleared first so that a repeated category response does not duplicate
                    // entries. Index i becomes the id, and only index 0 starts selected.
                    hxbean.clear()
                    for (i in 0 until hxliststring.size) {
                        val data = HomeHxBean()
                        data.id = i.toString() + ""
                        data.name = hxliststring[i]
                        if (i == 0) {
                            data.isxz = true
                        } else {
                            data.isxz = false
                        }
                        hxbean.add(data)
                    }
                    // Each category response creates a new adapter for the row.
                    hxadapter = HomeListAdapter(hxbean, context)
                    hxlist.adapter = hxadapter
                    DialogUtils.hideLoadingDialog()
                    // Needs at least one category, because the first name becomes typename before
                    // the first list page is requested.
                    typename = hxbean[0].name
                    rightDatelist()
                }

                2 -> {
                    // Also ends a pull and takes back the page a failed load-more raised.
                    fbrefresh.finishRefresh()
                    fbrefresh.finishLoadMore()
                    if (pageNum > 1) pageNum--
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message)
                }

                3 -> {//获取首页数据
                    // Page 1 always gets a fresh adapter, which drops any pages loaded earlier.
                    sxlistadapter = HomeRcykAdapter(sxlist, context)
                    list_view.adapter = sxlistadapter
                    fbrefresh.finishRefresh()
                    DialogUtils.hideLoadingDialog()
                }

                4 -> {//获取首页数据
                    // Later pages go through setData on the adapter created for page 1, so case 3
                    // must have run before this case.
                    sxlistadapter.setData(sxlist)
                    fbrefresh.finishLoadMore()
                    DialogUtils.hideLoadingDialog()
                }

                5 -> {//首次打开上报
                    // Once the flag is set, later launches skip the report and the first-open
                    // dialog.
                    SpUtil.put("isone", "1")
                    DialogUtils.hideLoadingDialog()
                    getMyPoints()
                }

                // Hides the dialog and calls MyApplication.init(); no refresh or load-more state
                // is finished in this case.
                88 -> {
                    DialogUtils.hideLoadingDialog()
                    MyApplication.init()
                }
            }
        }
    }

    // 计算渐变颜色（透明 -> 深色）
    private fun calculateGradientColor(scrollPercent: Float): Int {
        // The color stays fixed at RGB 21, 16, 37, and only alpha scales. For example, 0.5 gives
        // (255 * 0.5).toInt() = 127, and a NaN percent, as 0 divided by a zero totalScrollRange
        // produces, converts to alpha 0.
        val alpha =
            (255 * scrollPercent).toInt() // 透明度从 0（完全透明）到 255（完全不透明）
        val red = (21)
        val green = (16)
        val blue = (37)
        println("数字打印：$alpha  ")
        return Color.argb(alpha, red, green, blue)
    }
}
