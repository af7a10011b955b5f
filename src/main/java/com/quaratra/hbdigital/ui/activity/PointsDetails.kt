/*
 * Shows a paged list of points records. initView fills the header from intent extras and calls
 * rightDatelist, which posts token, page size and pageNum as JSON. The network callback only
 * stores sxlist or message and sends a numbered Message, so those two fields carry the result to
 * handler, which updates the views. Pull-to-refresh sets pageNum to 1 and load-more raises it
 * before each request. handler code 1 builds a new adapter, while code 3 passes the new page to
 * the existing one.
 */
package com.quaratra.hbdigital.ui.activity

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.PointsDetailsAdapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.javabean.PointsDetailsBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.ClassicsFooter
import com.quaratra.hbdigital.utils.ClassicsHeader
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import okhttp3.Call
import okhttp3.Response
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/****
 * 积分明细
 */

class  PointsDetails: BaseActivity() , View.OnClickListener{

    private lateinit var imag_fh: ImageView
    private lateinit var text_title: TextView
    private  lateinit var  text_time:TextView
    private  lateinit var  text_out:TextView
    private  lateinit var  text_zjf:TextView
    private  lateinit var  linear_zwsj:LinearLayout
    private  lateinit var  fbrefresh: SmartRefreshLayout

    private lateinit var list_view: RecyclerView
    //定义适配器
    private lateinit var adapter: PointsDetailsAdapter

    //类classicsfooter定义
    private  lateinit var classicsfooter: ClassicsFooter
    private  lateinit var   clssheader: ClassicsHeader




    /**
     * Set just before a what=2 message so that handler case 2 can toast it; no other case reads
     * it.
     */
    private  lateinit var  message :String
    //适配器获取的集合
    private lateinit var sxlist: MutableList<PointsDetailsBean>

    override fun getContentViewId(): Int {
        return R.layout.pointsdetails


    }

    override fun initView(savedInstanceState: Bundle?) {

        clssheader = ClassicsHeader(this)
        classicsfooter = ClassicsFooter(this)
        imag_fh = findViewById(R.id.imag_fh)
        text_title= findViewById(R.id.text_title)
        text_title.setText("积分明细")
        text_time= findViewById(R.id.text_time)
        text_zjf= findViewById(R.id.text_zjf)
        linear_zwsj=findViewById(R.id.linear_zwsj)
        text_out= findViewById(R.id.text_out)
        fbrefresh = findViewById<SmartRefreshLayout>(R.id.fbrefresh)
        fbrefresh.setEnableRefresh(true)
        fbrefresh.setEnableLoadMore(true)
        // Restarting at page 1 makes the response arrive as code 1, which replaces the adapter.
        fbrefresh.setOnRefreshListener {
            pageNum = 1
            rightDatelist()
        }
        // pageNum is raised before the request, and handler case 2 lowers it again if the load
        // fails.
        fbrefresh.setOnLoadMoreListener {
            pageNum += 1
            rightDatelist()
        }
        list_view = findViewById<RecyclerView>(R.id.list_view)
        list_view.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        imag_fh.setOnClickListener(this)
        text_out.setOnClickListener(this)
        text_zjf.text =intent.getStringExtra("tokens").toString()
        // An empty vipovertime leaves the date blank; otherwise the date gets the 到期 suffix.
        if (intent.getStringExtra("vipovertime").toString()=="")
        {text_time.text=""}else
        {text_time.text =intent.getStringExtra("vipovertime")+"到期"}

        rightDatelist()




    }



    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imag_fh -> {
                finish()
            }

            R.id.text_out -> {
                // Stores isjfgm as "2" before closing, which the back icon does not do.
                SpUtil.put("isjfgm","2")
                finish()
            }
        }
    }

    /**
     * Sent as pageno and starts at 1. handler tells the first page (code 1) from later pages (code
     * 3) by this value.
     */
    private var pageNum  = 1

    /**
     * Shows the loading dialog and then posts {token, pagesize "15", pageno}. Every outcome,
     * including the JSON and network failures, ends in a handler message, and the dialog is hidden
     * there.
     */
    private fun rightDatelist() {
        DialogUtils.showLoadingDialog(this)
        val url: String = NetConst.GETPOINTSLIST
        println("===>>获取记录url：$url")
        val json = JSONObject()
        try {
            json.put("token", SpUtil.get("token", ""))
            json.put("pagesize", "15")
            json.put("pageno", pageNum)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val params: String = json.toString()
        val okhttp: Okhttp3Utils = Okhttp3Utils.getInstance()
        okhttp.doPostJson(url, params, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call, response: Response) {
                val body = response.body
                // Java escape sequences in the body, such as \n, become real characters before
                // JSONObject parses it. body!! throws if the response has no body.
                val result = StringEscapeUtils.unescapeJava(body!!.string())
                try {
                    println("===>>获取记录返回：$result")
                    val jsonObject = JSONObject(result)
                    // Code "0" is success, "10006" maps to case 88, and any other code shows the
                    // server's msg.
                    if (jsonObject.getString("code") == "0") {

                        // data is read as a string and parsed again, so this works whether the
                        // server sends it as a nested object or as a JSON string.
                        val datajson = JSONObject(jsonObject.getString("data"))
                        // The TypeToken subclass keeps the List<PointsDetailsBean> element type
                        // that generic erasure would otherwise drop.
                        sxlist = JsonUtil.parseJsonToListint(datajson.getString("moneylogs"),  RightDatelistTypeToken().type) as MutableList<PointsDetailsBean>


                        val msg = Message()
                        // For example, after two load-mores pageNum is 3, so what is 3 and the
                        // rows go to adapter.setData.
                        if (pageNum == 1) {
                            msg.what = 1
                        } else {
                            msg.what = 3
                        }
                        handler.sendMessage(msg)
                    } else if (jsonObject.getString("code") == "10006") {
                        val msg = Message()
                        msg.what = 88
                        handler.sendMessage(msg)
                    } else {
                         message = jsonObject.getString("msg")
                        val msg = Message()
                        msg.what = 2
                        handler.sendMessage(msg)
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
     * Handler() binds to the looper of the thread that creates the activity, so view updates from
     * network results run on that thread.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 ->  run{
                    // A first page with no rows swaps the list for the linear_zwsj placeholder.
                    if (sxlist.size > 0) {
                        linear_zwsj.setVisibility(View.GONE)
                        fbrefresh.setVisibility(View.VISIBLE)
                        // A new adapter is built for every first-page result, so rows from earlier
                        // pages are dropped.
                        adapter = PointsDetailsAdapter(sxlist, this@PointsDetails)


                        list_view.adapter = adapter
                    } else {
                        linear_zwsj.setVisibility(View.VISIBLE)
                        fbrefresh.setVisibility(View.GONE)
                    }
                    fbrefresh.finishRefresh()
                    DialogUtils.hideLoadingDialog()
                }
                2 ->  run{
                    // Ends a pull either way and takes back the page a failed load-more raised.
                    fbrefresh.finishRefresh()
                    fbrefresh.finishLoadMore()
                    if (pageNum > 1) pageNum--
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message)
                }
                3 ->  run{

                    // sxlist holds only the page just fetched; whether setData appends it or
                    // replaces the rows is up to PointsDetailsAdapter.
                    adapter.setData(sxlist)
                    fbrefresh.finishLoadMore()
                    DialogUtils.hideLoadingDialog()
                }
                // Code 10006 hides the dialog and hands control to MyApplication.init().
                88 -> run{
                    DialogUtils.hideLoadingDialog()
                    MyApplication.init()
                }
            }



        }
    }

}
