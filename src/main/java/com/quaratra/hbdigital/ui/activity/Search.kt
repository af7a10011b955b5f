/*
 * A search screen that keeps past search terms in SpUtil under "lslist" as a Gson JSON array,
 * shows them as a four-column grid and sends paged search requests through Okhttp3Utils. A search
 * starts from the keyboard's search action or from a DelectEventBus event whose type is neither
 * "1" nor "3". Either way ssname is set, pageNum goes back to 1 and rightDatelist is called. The
 * network callback stores its result in sxlist or message and posts a code to handler, which
 * changes the views: 3 builds the first page, 4 passes a further page to the existing adapter, 2
 * shows an error and 88 calls MyApplication.init. EventBus registration in initView is undone in
 * onDestroy.
 */
package com.quaratra.hbdigital.ui.activity

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.HomeRcykAdapter
import com.quaratra.hbdigital.adapter.SearchHistoryAdapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.eventbus.DelectEventBus
import com.quaratra.hbdigital.javabean.HomeListBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.ClassicsFooter
import com.quaratra.hbdigital.utils.ClassicsHeader
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.SpacesItemDecoration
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

class Search : BaseActivity() {

    private  lateinit var list_view: RecyclerView
    private  lateinit var recyclerView: RecyclerView
    private  lateinit var text_title: TextView
    private  lateinit var imag_fh: ImageView
    private  lateinit var edit_text: EditText
    private  lateinit var relative_ls: RelativeLayout
    private  lateinit var linear_zk: LinearLayout
    private  lateinit var text_zk: TextView
    private  lateinit var imag_jt: ImageView
    private  lateinit var imag_delect: ImageView
    private  lateinit var fbrefresh: SmartRefreshLayout
    private  lateinit var sxlistadapter: HomeRcykAdapter
    private  lateinit var lsadapter: SearchHistoryAdapter

    /**
     * Sent as "pageno"; 1 marks a refresh and any higher value a load-more, which decides whether
     * a successful reply posts code 3 or 4.
     */
    private var   pageNum = 1
    /**
     * Sent as "wrods" and kept between requests, so refresh and load-more repeat the last term
     * searched.
     */
    private var   ssname = ""
    private  lateinit var message: String
    private  lateinit var clssheader: ClassicsHeader
    private  lateinit var classicsfooter: ClassicsFooter
    //判定   搜索历史是否为删除状态
    private  var isdelect= false
    /**
     * One list instance is shared with lsadapter and with the span lookup, so adding or clearing
     * items and then notifying the adapter is enough to redraw the grid.
     */
    private  lateinit var lsjllist: MutableList<String>
    /**
     * Holds only the page parsed last; it is written in the network callback and read when handler
     * runs.
     */
    private  lateinit var sxlist : MutableList<HomeListBean>
    override fun getContentViewId(): Int {
        return R.layout.search
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        //获取历史搜索界面存放的数据
        lsjllist =ArrayList()
        lsjllist.clear()
        // Stored text that is empty or the word "null" is skipped, because Gson turns "null" into
        // null rather than a list; in those cases the history starts empty.
        if(SpUtil.get("lslist","") !=""&&SpUtil.get("lslist","")!="null"&&SpUtil.get("lslist","")!=null){
            val gson = Gson()
            val type = object : TypeToken<List<String>>() {}.type
            // This replaces the ArrayList made above before the adapter is built, so the adapter
            // receives the loaded list.
            lsjllist =  gson.fromJson(SpUtil.get("lslist",""), type)
        }
        println("数据取出-->"+lsjllist)
        clssheader = ClassicsHeader(this)
        classicsfooter = ClassicsFooter(this)
        imag_fh =findViewById(R.id.imag_fh)
        text_title =findViewById(R.id.text_title)
        text_title.text ="搜索"
        edit_text =findViewById(R.id.edit_text)
        relative_ls =findViewById(R.id.relative_ls)
        linear_zk =findViewById(R.id.linear_zk)
        text_zk =findViewById(R.id.text_zk)
        imag_jt =findViewById(R.id.imag_jt)
        imag_delect =findViewById(R.id.imag_delect)
        //配置列表网格布局
        recyclerView =findViewById(R.id.recyclerView)
        val gridLayoutManager = GridLayoutManager(this, 4) // 4列网格布局
        //设置间隔
        recyclerView.addItemDecoration(SpacesItemDecoration(20))
        recyclerView.setLayoutManager(gridLayoutManager)
        // 根据文本长度设置item宽度
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
          override fun getSpanSize(position: Int): Int {
              // Example: with 800 px of inner width a column is 200; a 4-character term estimates
              // 40 and takes 1 span, a 20-character term estimates 200 (over 160) and takes 2, and
              // a 31-character term estimates 310 (over 300) and fills the row with 4.
              val textLength = lsjllist[position].length * 10 // 估计文本长度
              val recyclerViewWidth = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
              val columnWidth = recyclerViewWidth / 4
              return when {
                  textLength > 1.5 * columnWidth -> 4
                  textLength > 0.8 * columnWidth -> 2
                  else -> 1
              }
          }
        }
        // Delete mode is passed in here and sent again through setData whenever it flips.
        lsadapter = SearchHistoryAdapter(lsjllist,isdelect)
        recyclerView.adapter =lsadapter
        //下拉刷新
        fbrefresh =findViewById(R.id.fbrefresh)
        fbrefresh.setEnableRefresh(true)
        fbrefresh.setEnableLoadMore(true)
        // Refresh restarts at page 1 with the same term; load-more raises the page before
        // requesting, and a failure lowers it again in handler code 2.
        fbrefresh.setOnRefreshListener {
            pageNum = 1
            rightDatelist()
        }
        fbrefresh.setOnLoadMoreListener {
            pageNum =pageNum+1
            rightDatelist()
        }
        list_view =findViewById(R.id.list_view)
        list_view.setLayoutManager(LinearLayoutManager(this@Search, LinearLayoutManager.VERTICAL, false))
        val gridLayoutManager1 = GridLayoutManager(this, 2) // 2列网格布局
        //设置间隔
        list_view.addItemDecoration(SpacesItemDecoration(20))
        list_view.setLayoutManager(gridLayoutManager1)
        edit_text.setOnEditorActionListener { v, actionId, event ->
            //键盘上点击搜索时执行搜索并收起键盘
            if (actionId == EditorInfo.IME_ACTION_SEARCH ) {
                // The text is trimmed, so a blank box searches for "" and also stores "" in the
                // history.
                performSearch(v.text.toString().trim())
                val inputMethodManager =  getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(v.windowToken,0)
                // Returning true consumes the search action; other actions fall through to default
                // handling.
                true
            } else {
                false
            }
        }
        edit_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Only an emptied box is handled here; typing alone never starts a search.
                if (p0.toString().isEmpty()) {
                    relative_ls.setVisibility(View.VISIBLE)
                    recyclerView.setVisibility(View.VISIBLE)
                    fbrefresh.setVisibility(View.GONE)
                    // Clearing the text switches back to the history view and turns delete mode
                    // off, in the adapter too.
                    isdelect =false
                    lsadapter.setData(lsjllist,isdelect)
                }
            }
            override fun afterTextChanged(p0: Editable?) {}
        })
        imag_fh.setOnClickListener(this)
        linear_zk.setOnClickListener(this)
        imag_delect.setOnClickListener(this)
    }
      //执行搜索
    private fun performSearch(key: String){
        // Terms are appended even when already present, and the whole list is written back to
        // SpUtil after every search.
        lsjllist.add(key)
        val gson = Gson()
        val type = object : TypeToken<List<String>>() {}.type
        val jsonString = gson.toJson(lsjllist, type)
        SpUtil.put("lslist",jsonString)
        println("数据存入-->"+jsonString)
        lsadapter.notifyDataSetChanged()
        ssname =key
        pageNum = 1
        rightDatelist()
    }
    /**
     * PostThread runs this handler on whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    fun getmessage(messageEvent: DelectEventBus) {
        // Type "1" empties the history in memory and in storage.
        if(messageEvent.type =="1"){
            lsjllist.clear()
            val gson = Gson()
            val type = object : TypeToken<List<String>>() {}.type
            val jsonString = gson.toJson(lsjllist, type)
            SpUtil.put("lslist",jsonString)
            println("数据存入-->"+jsonString)
            lsadapter.notifyDataSetChanged()
        }else  if(messageEvent.type =="3"){
            val gson = Gson()
            val type = object : TypeToken<List<String>>() {}.type
            val jsonString = gson.toJson(lsjllist, type)
            SpUtil.put("lslist",jsonString)
            println("数据存入-->"+jsonString)
            lsadapter.notifyDataSetChanged()
        }else{
            // Any other type is a chosen term: it fills the box, swaps the history for the result
            // list and loads page 1.
            hideKeyboard(this)
            edit_text.setText(messageEvent.name)
            // 移动光标到文本框末尾
            edit_text.setSelection(edit_text.text.length)
            relative_ls.visibility =View.GONE
            recyclerView.visibility =View.GONE
            fbrefresh.setVisibility(View.VISIBLE)
            ssname = messageEvent.name
            pageNum = 1
            rightDatelist()
        }
    }
    // 隐藏键盘的函数
    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //找到当前页面的焦点，并把键盘隐藏
        imm.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
    }
    override fun onClick(v: View?) {
        when(v?.id){
           R.id.imag_fh ->{
               this.finish()
           }
            R.id.linear_zk ->{
            }
            R.id.imag_delect ->{
                // Each tap flips delete mode and hands the new state to the adapter with the same
                // list.
                isdelect = !isdelect
                lsadapter.setData(lsjllist,isdelect)
            }
        }
    }
    /**
     * Created while the activity is constructed, so messages run on the main thread; the OkHttp
     * callbacks never touch views themselves and post a code here.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                //请求失败的结果
                2 -> {
                    // On failure the history and the result list are both hidden.
                    relative_ls.visibility =View.GONE
                    recyclerView.visibility =View.GONE
                    fbrefresh.setVisibility(View.GONE)
                    // Ends a pull either way and takes back the page a failed load-more raised.
                    fbrefresh.finishRefresh()
                    fbrefresh.finishLoadMore()
                    if (pageNum > 1) pageNum--
                    DialogUtils.hideLoadingDialog()
                    // message is assigned before code 2 is sent, so it holds the server's "msg"
                    // text or the network or data error text.
                    ToastUtils.showToast(message)
                }
                //刷新的（第一页）
                3 ->{
                    relative_ls.visibility =View.GONE
                    recyclerView.visibility =View.GONE
                    fbrefresh.setVisibility(View.VISIBLE)
                    // A new adapter is made for every first page, so a refresh drops earlier
                    // results.
                    sxlistadapter= HomeRcykAdapter(sxlist,this@Search)
                    list_view.adapter = sxlistadapter //设置适配器
                    fbrefresh.finishRefresh()
                    DialogUtils.hideLoadingDialog()
                }
                //加载更多的
                4 ->{
                    // Relies on sxlistadapter from an earlier code 3, since load-more only follows
                    // a first page.
                    sxlistadapter.setData(sxlist)
                    fbrefresh.finishLoadMore()
                    DialogUtils.hideLoadingDialog()
                }
                //Token失效
                88 ->{
                    DialogUtils.hideLoadingDialog()
                    // Server code "10006" leads here; no toast is shown for it.
                    MyApplication.init()
                }
            }
        }
    }
    /**
     * Shows the loading dialog and posts a JSON body with pagesize "10" as a string, pageno as a
     * number, empty name and type, and the term under "wrods"; every outcome ends in a handler
     * message that hides the dialog.
     */
    private fun rightDatelist() {
        DialogUtils.showLoadingDialog(this)
        val url: String = NetConst.GETHOMELIST
        println("===>>获取首页列表url："+url)
        val jsonObject = JSONObject()
        try {
            jsonObject.put("pagesize", "10")
            jsonObject.put("pageno", pageNum)
            jsonObject.put("name","")
            jsonObject.put("wrods",ssname)
            jsonObject.put("type","")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val requestBodyJson = jsonObject.toString()
        println("===>>获取首页列表参数："+requestBodyJson)
        val okhttp3Utils = Okhttp3Utils.getInstance()
        okhttp3Utils.doPostJson(url, requestBodyJson, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {

                val str = StringEscapeUtils.unescapeJava(response.body!!.string())
                try {
                    println("===>>获取首页列表返回："+str)
                    val jDat = JSONObject(str)
                    //首先需要判定是否是登录token
                    if(jDat.getString("code") =="0"){
                        val jsonObject1 = JSONObject(jDat.getString("data"))
                        // The parsed page replaces sxlist instead of being added to it.
                        sxlist = JsonUtil.parseJsonToListint(jsonObject1.getString("list"), object : TypeToken<List<HomeListBean>>() {}.type) as MutableList<HomeListBean>
                        val msg = Message()
                        // The page number at reply time picks the message: page 1 rebuilds the
                        // list and later pages go to the existing adapter.
                        if(pageNum ==1){
                            msg.what = 3
                        }else{
                            msg.what = 4
                        }
                        handler.sendMessage(msg)
                    }else  if(jDat.getString("code") =="10006"){
                        val msg = Message()
                        msg.what = 88
                        handler.sendMessage(msg)
                    }
                    else{
                        message = jDat.getString("msg")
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
            override fun failed(call: Call?, e: IOException?) {
                // Transport failures reach code 2 with the network error text.
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }
        })
    }
    override fun onDestroy() {
        super.onDestroy()
        // Undoes the registration made in initView.
        EventBus.getDefault().unregister(this)
    }
}
