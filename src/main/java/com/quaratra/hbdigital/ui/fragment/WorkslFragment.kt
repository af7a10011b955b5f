/*
 * Shows one category of works in a two-column staggered grid with pull-to-refresh and load-more,
 * fetching pages from the works-list endpoint. The category name comes in through the constructor
 * and is kept in the fragment arguments under "name". A load starts on the first visible display,
 * on a pull or load-more gesture, or on an EventBusOrder naming this category. rightDatelist posts
 * a JSON request, parses the reply into bean and sends a message code to handler, which updates
 * the views and the loading dialog.
 */
package com.quaratra.hbdigital.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.google.gson.reflect.TypeToken
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.WorksAdapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.app.MyApplication.Companion.addString
import com.quaratra.hbdigital.app.MyApplication.Companion.isString
import com.quaratra.hbdigital.eventbus.EventBusOrder
import com.quaratra.hbdigital.javabean.WorkslBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.utils.ClassicsFooter
import com.quaratra.hbdigital.utils.ClassicsHeader
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

import java.io.IOException

import okhttp3.Call
import okhttp3.Response

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

class WorkslFragment(name: String = "") : Fragment(), View.OnClickListener {
    private var rootView: View? = null
    /**
     * Set true in onCreateView and false after the first visible load or in onDestroyView, so
     * setUserVisibleHint loads at most once per view and never before the view exists.
     */
    private var firstLoad = false
    /**
     * Sent as pageno: reset to 1 for a refresh, raised before a load-more and lowered again when
     * that load fails.
     */
    private var pageNum = 1
    private var status : String = name
    private var list_view: RecyclerView? = null
    private var clssheader: ClassicsHeader? = null
    private var classicsfooter: ClassicsFooter? = null
    private var message: String? = null
    private var fbrefresh: SmartRefreshLayout? = null
    private var linear_zwsj: LinearLayout? = null
    /**
     * Holds only the page parsed from the latest successful reply; handler reads it for codes 1
     * and 3.
     */
    private var bean : List<WorkslBean>? = null
    private var adapter : WorksAdapter? = null

    // 是否注册EventBus
    private var iszc = false

    // The name also goes into the arguments, so a tab that the system restores keeps it.
    init { arguments = Bundle().apply { putString("name", name) } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The bundle value takes priority over the constructor default, so a fragment rebuilt
        // without the argument still gets its category.
        status = requireArguments().getString("name", status)
        firstLoad = true
        rootView = inflater.inflate(R.layout.workslfragment, container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 注册EventBus
        if (!iszc) {
            EventBus.getDefault().register(this)
            iszc = true
        }
        clssheader = ClassicsHeader(activity)
        classicsfooter = ClassicsFooter(activity)
        linear_zwsj = rootView!!.findViewById(R.id.linear_zwsj)
        fbrefresh = rootView!!.findViewById(R.id.fbrefresh)
        fbrefresh!!.setEnableRefresh(true)
        fbrefresh!!.setEnableLoadMore(true)
        fbrefresh!!.setOnRefreshListener{
            pageNum = 1
            rightDatelist()
        }
        // The page is raised before the request, so a failed load-more depends on codes 2 and 88
        // to step it back.
        fbrefresh!!.setOnLoadMoreListener {
            pageNum++
            rightDatelist()
        }
        list_view = rootView!!.findViewById(R.id.list_view)
        val manager = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
        list_view!!.layoutManager = manager

        // Covers a hint set before the view existed: setUserVisibleHint then saw firstLoad false
        // and did nothing, so the first load happens here.
        if (userVisibleHint) {
            // A category is loaded here only while isString reports false for it, and addString is
            // called with it before the request.
            if (!isString(status)) {
                addString(status)
                pageNum = 1
                rightDatelist()
            }
            firstLoad = false
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        firstLoad = false
    }

    // viewpage切换的时候调用
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Loads only when the view has been created and this tab has not yet made its first
        // visible load.
        if (firstLoad && isVisibleToUser) {
            if (!isString(status)) {
                addString(status)
                pageNum = 1
                rightDatelist()
            }
            firstLoad = false
        }
    }

    override fun onClick(view: View?) {
        view?.let {
            when(it.id) {

            }
        }
    }

    // 接收EventBus消息，刷新对应分类的数据
    @Subscribe(threadMode = ThreadMode.PostThread)
    fun getmessage(messageEvent: EventBusOrder?) {
        // Reloads only when isString reports true for this category and the event's name equals
        // status, so other tabs ignore the event.
        if (isString(status)) {
            if (messageEvent!!.name == status) {
                status = messageEvent.name
                pageNum = 1
                rightDatelist()
            }
        }
    }

    // 获取数据
    private fun rightDatelist() {
        // The "全部" category is sent with an empty name.
        val name = if (status == "全部") "" else status
        DialogUtils.showLoadingDialog(activity)
        val url = NetConst.GETZPKLIST
        println("===>>作品库url：$url")
        val jsonObjectTemp = JSONObject()
        try {
            jsonObjectTemp.put("token", SpUtil.get("token", ""))
            // Page size is fixed at 20 and sent as a string, while pageno is sent as a number.
            jsonObjectTemp.put("pagesize", "20")
            jsonObjectTemp.put("pageno", pageNum)
            jsonObjectTemp.put("name", name)
            jsonObjectTemp.put("wrods", "")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var pram = jsonObjectTemp.toString()
        // 日志中不输出token
        val logObject = JSONObject(pram)
        logObject.remove("token")
        println("===>>作品库参数：$logObject")
        Okhttp3Utils.getInstance().doPostJson(url, pram, object: Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                // The body is read once as a string; response.body!! throws if the body is null.
                val json = response.body!!.string()
                StringEscapeUtils.unescapeJava(json)
                try {
                    println("===>>作品库返回：$json")
                    val jDat = JSONObject(json)
                    // Code "0" is success, "10006" leads to message 88, and any other code shows
                    // the server's msg through message 2.
                    if (jDat.getString("code") == "0") {
                        val object1 = JSONObject(jDat.getString("data"))
                        bean = JsonUtil.parseJsonToListint(object1.getString("worklist")
                            , object: TypeToken<List<WorkslBean>>(){}.type) as MutableList<WorkslBean>
                        val msg = Message()
                        // Page 1 builds a new adapter (what 1); later pages go to the existing
                        // adapter (what 3).
                        if (pageNum==1) {
                            msg.what=1
                        } else {
                            msg.what=3
                        }
                        handler.sendMessage(msg);

                    } else if (jDat.getString("code") == "10006") {
                        val msg = Message()
                        msg.what=88
                        handler.sendMessage(msg);
                    } else {
                        message = jDat.getString("msg")
                        val msg = Message()
                        msg.what=2
                        handler.sendMessage(msg);
                    }
                } catch (e: JSONException) {
                    // A reply that is not the expected JSON, such as one missing "data" or
                    // "worklist", ends as code 2 with a generic message.
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply { what = 2 })
                }
            }

            override fun failed(call: Call?, e: IOException?) {
                // An IO failure is reported through the same code 2 path as a server error.
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }

        })
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment, so these view changes
     * run there whatever thread the network callbacks use.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // An empty first page hides the grid and refresh layout and shows linear_zwsj
                    // instead.
                    if (bean!!.isNotEmpty()){
                        linear_zwsj!!.visibility = View.GONE
                        fbrefresh!!.visibility = View.VISIBLE
                        adapter = WorksAdapter(bean!!, activity ?: return)
                        list_view!!.adapter = adapter
                    } else {
                        linear_zwsj!!.visibility = View.VISIBLE
                        fbrefresh!!.visibility = View.GONE
                    }

                    fbrefresh!!.finishRefresh()
                    DialogUtils.hideLoadingDialog()
                }
                3 ->  {
                    // Relies on the adapter built by an earlier page-1 load.
                    adapter!!.setData(bean!!)
                    fbrefresh!!.finishLoadMore()
                    DialogUtils.hideLoadingDialog()
                }
                2 -> {
                    // Ends a pull and takes back the page a failed load-more raised, as 88 does.
                    fbrefresh!!.finishRefresh()
                    fbrefresh!!.finishLoadMore()
                    // For example, a load-more that raised the page to 2 and then failed resets it
                    // to 1, so the next load-more asks for page 2 again; a failed refresh stays at
                    // 1.
                    if (pageNum > 1) pageNum--
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message!!)
                }
                88 -> {
                    fbrefresh!!.finishRefresh()
                    fbrefresh!!.finishLoadMore()
                    if (pageNum > 1) pageNum--
                    DialogUtils.hideLoadingDialog()
                    // Code 10006 clears the refresh and loading state, then calls
                    // MyApplication.init().
                    MyApplication.init()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // iszc allows only one registration per instance, so this single unregister balances it.
        EventBus.getDefault().unregister(this)
    }

}
