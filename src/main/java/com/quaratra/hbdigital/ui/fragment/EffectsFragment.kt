/*
 * Fetches a list of effects from the server and shows it in a pull-to-refresh vertical list.
 * initView wires the refresh layout and starts the first request through getMyPoints. The request
 * callback parses the reply into sxlist or message, then sends a code to handler, which does all
 * view work. Code 1 installs a new adapter, 2 shows an error toast, and 88 calls
 * MyApplication.init. Every path first hides the loading dialog that getMyPoints showed.
 */
package com.quaratra.hbdigital.ui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.reflect.TypeToken
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.EffectsAdapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.javabean.EffectsBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.fragment.base.BaseFragment
import com.quaratra.hbdigital.utils.ClassicsFooter
import com.quaratra.hbdigital.utils.ClassicsHeader
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import okhttp3.Call
import okhttp3.Response
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

class EffectsFragment :  BaseFragment(), View.OnClickListener {
    /**
     * Reset to 1 on pull-to-refresh and incremented on load-more; getMyPoints does not read it.
     */
    private var pageNum = 1               //页码
    private lateinit var fbrefresh //刷新
            : SmartRefreshLayout

    private lateinit var adapter //适配器
            : EffectsAdapter
    private lateinit var list_view // 列表控件
            : RecyclerView
    /**
     * Assigned by the network callback before message 1 is sent, and handler reads it only for
     * that message, so it is initialized by then.
     */
    private lateinit var sxlist: MutableList<EffectsBean>

    /**
     * Assigned by the callback just before message 2 is sent, and read by handler only for that
     * message.
     */
    private lateinit var message //错误提示信息
            : String

    private lateinit var clssheader: ClassicsHeader
    private lateinit var classicsfooter: ClassicsFooter

    /**
     * Instance method that builds a separate fragment; a null bundle leaves its arguments unset.
     */
    fun newInstance(bundle: Bundle?): EffectsFragment {
        val fragment = EffectsFragment()
        if (bundle != null) {
            fragment.arguments = bundle
        }
        return fragment
    }

    override fun getContentViewId(): Int {
        return R.layout.fragment_effects
    }



    /**
     * rootView must already be inflated, since both view lookups use !!.
     */
    override fun initView(savedInstanceState: Bundle?) {
            clssheader = ClassicsHeader(activity)
            classicsfooter = ClassicsFooter(activity)
            fbrefresh = rootView!!.findViewById<SmartRefreshLayout>(R.id.fbrefresh)
            fbrefresh.setEnableRefresh(true) //是否启用下拉刷新功能
            // Load-more is off here, so the listener below only runs if this is enabled elsewhere,
            // and it just closes the footer without fetching.
            fbrefresh.setEnableLoadMore(false) //是否启用上拉加载功能
            fbrefresh.setOnRefreshListener(object :
                OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout) {
                    //刷新相关业务代码
                    pageNum = 1
                    // Refresh always asks for the whole list again.
                    getMyPoints()
                }
            })
            fbrefresh.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshlayout: RefreshLayout) {
                    //加载更多相关业务代码
                    pageNum++
                    fbrefresh.finishLoadMore()
                }
            })
            list_view = rootView!!.findViewById<RecyclerView>(R.id.list_view)
            val mRecyclerViewLayoutManager: RecyclerView.LayoutManager =
                LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            list_view.setLayoutManager(mRecyclerViewLayoutManager)
            // 获取特效列表数据
            getMyPoints()


    }
    private fun getMyPoints() {
        // The dialog shown here is hidden only by handler, so every reply path in the callback
        // must end by sending a message.
        DialogUtils.showLoadingDialog(activity)
        val url: String =
            NetConst.GETEFFECTSLIST
        println("====>>获取特效列表url:$url")
        val instance = Okhttp3Utils.getInstance()
        instance.postDataAsynToNet(
            url,
            object : Okhttp3Utils.MyNetCall {
                override fun failed(call: Call?, e: IOException?) {
                    message = "网络异常，请稍后重试"
                    handler.sendMessage(Message().apply { what = 2 })
                }

                @Throws(IOException::class)
                override fun success(
                    call: Call?,
                    response: Response,
                ) {
                    val json: String = StringEscapeUtils.unescapeJava(
                        response.body!!.string(),
                    )
                    println("===>>获取特效列表返回参数：$json")
                    var obj: JSONObject?
                    try {
                        obj = JSONObject(json)
                        // getString also returns a nested object's text, so data may come either
                        // as an object or as a JSON string. Both are reparsed to reach the aitool
                        // array.
                        if (obj.getString("code") == "0") {
                            val vjson = JSONObject(obj.getString("data"))
                            sxlist = JsonUtil.parseJsonToListint(
                                vjson.getString("aitool"),
                                object :
                                    TypeToken<MutableList<EffectsBean?>?>() {
                                }.type,
                            ) as MutableList<EffectsBean>
                            val msg = Message()
                            msg.what = 1
                            handler.sendMessage(msg)
                        } else if (obj.getString("code") == "10006") {
                            val msg = Message()
                            msg.what = 88
                            handler.sendMessage(msg)
                        } else {
                            message = obj.getString("msg")
                            val msg = Message()
                            msg.what = 2
                            handler.sendMessage(msg)
                        }
                    } catch (e: JSONException) {
                        // A malformed body is logged and shown through message 2.
                        e.printStackTrace()
                        // A missing code, data, msg or aitool key also throws JSONException and
                        // ends up here.
                        message = "数据异常，请稍后重试"
                        handler.sendMessage(Message().apply { what = 2 })
                    }
                }
            },
        )
    }

    /**
     * The no-argument Handler uses the looper of the thread that creates the fragment. The network
     * callbacks only post messages here, so views are touched only on that thread.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // Each success builds a new adapter instead of updating the old one, so a
                    // refresh rebuilds the whole list.
                    adapter = EffectsAdapter(sxlist, getContext())
                    list_view.setAdapter(adapter)
                    fbrefresh.finishRefresh() // 结束刷新状态（防止界面卡死）

                    // 结束Loading弹窗
                    DialogUtils.hideLoadingDialog()
                }

                2 -> {
                    fbrefresh.finishRefresh()
                    // 结束Loading弹窗
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(
                        message,

                    )
                }

                88 -> {
                    // 结束Loading弹窗
                    DialogUtils.hideLoadingDialog()
                    MyApplication.init()
                }
            }
        }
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
     * No ids are matched, so clicks have no effect.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

}
