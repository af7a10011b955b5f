/*
 * Screen that collects a text prompt, an optional gallery image and a style, then posts a
 * video-generation request and, once it is accepted, refreshes the user's points and offers to
 * open the works library. initView builds the four style entries, wires every click to onClick and
 * picks the starting mode from the intent's "type" extra. The generate button checks the stored
 * token and the inputs, then rightDatelist posts the JSON request. Each network callback only
 * stores a result in message or bean and posts a code to handler. Code 1 chains into getMyPoints,
 * whose code 3 updates the points and opens the result dialog.
 */
package com.quaratra.hbdigital.ui.activity

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.Paintinglist3Adapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.eventbus.AiVideorEventBus
import com.quaratra.hbdigital.javabean.MyUserInfo
import com.quaratra.hbdigital.javabean.PaintingsxBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.SpacesItemDecoration
import com.quaratra.hbdigital.utils.ToastUtils

import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.Call
import okhttp3.Response

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The activity is its own click listener, so one onClick switches on view ids; the fields type,
 * stylecc and base64Image carry the chosen mode, style and image into the request.
 */
class AiVideo : BaseActivity(), View.OnClickListener {
    private lateinit var tkadapter: Paintinglist3Adapter
    private lateinit var list_viewtk: RecyclerView
    private lateinit var viewt: View
    private lateinit var relative_claen: RelativeLayout
    private lateinit var linear_delect: LinearLayout
    private lateinit var linear_yc: LinearLayout
    private lateinit var linear_sj: LinearLayout
    private lateinit var imag_fh: ImageView
    private lateinit var imag_zp: ImageView
    private lateinit var text_title: TextView
    private lateinit var text_wst: TextView
    private lateinit var text_tst: TextView
    private lateinit var text_yc: TextView
    private lateinit var linear_add: LinearLayout
    private lateinit var edit_text: EditText
    private lateinit var text_size: TextView
    private lateinit var text_syjf: TextView
    private lateinit var text_num: TextView
    private lateinit var text_sczp: TextView
    private lateinit var text_jj: TextView
    private lateinit var dialogcc: AlertDialog
    /**
     * Guards ISWalletTC so the style dialog and its list are built only while this is true;
     * closing the dialog by its close icon or by an AiVideorEventBus event sets it back to true.
     */
    private var isone: Boolean = true
    /**
     * Stays empty until a picked image is encoded; in mode "2" an empty value stops the request
     * before it is sent.
     */
    private var base64Image: String = ""
    /**
     * "1" is set by the text_wst branch of onClick and "2" by the text_tst branch; rightDatelist
     * sends a style only for "1" and the image otherwise.
     */
    private var type: String = "1"
    /**
     * Starts equal to the name of the first list entry, the only one marked selected in initView.
     */
    private var stylecc: String = "智能"
    /**
     * The same instance is handed to the dialog's adapter, so its isxz flags are what the generate
     * button reads.
     */
    private lateinit var sxlist: MutableList<PaintingsxBean>
    override fun getContentViewId(): Int {
        return R.layout.aivideo
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        sxlist = ArrayList()
        imag_fh = findViewById(R.id.imag_fh)
        text_title = findViewById(R.id.text_title)
        text_title.setText("AI视频")
        text_wst = findViewById(R.id.text_wst)
        text_tst = findViewById(R.id.text_tst)
        edit_text = findViewById(R.id.edit_text)
        linear_sj = findViewById(R.id.linear_sj)
        text_syjf = findViewById(R.id.text_syjf)
        linear_delect = findViewById(R.id.linear_delect)
        text_sczp = findViewById(R.id.text_sczp)
        text_num = findViewById(R.id.text_num)
        relative_claen = findViewById(R.id.relative_claen)
        text_size = findViewById(R.id.text_size)
        text_yc = findViewById(R.id.text_yc)
        linear_yc = findViewById(R.id.linear_yc)
        text_jj = findViewById(R.id.text_jj)
        linear_add = findViewById(R.id.linear_add)
        imag_zp = findViewById(R.id.imag_zp)
        // Shows the points stored under "tokens", a different key from the session "token" checked
        // before sending.
        text_syjf.setText(SpUtil.get("tokens", ""))
        sxlist.clear()
        // Builds the entries in fixed order with ids "1" to "4"; only the first starts with isxz
        // true, so exactly one is selected at first.
        for (index in 1..4) {
            val bean = PaintingsxBean()
            when (index) {
                1 -> {
                    bean.id = "1"
                    bean.name = "智能"
                    bean.isxz = true
                }

                2 -> {
                    bean.id = "2"
                    bean.name = "二次元"
                    bean.isxz = false
                }

                3 -> {
                    bean.id = "3"
                    bean.name = "卡通"
                    bean.isxz = false
                }

                4 -> {
                    bean.id = "4"
                    bean.name = "3D"
                    bean.isxz = false
                }
            }
            sxlist.add(bean)
        }

        // Only updates a counter, for example typing "hello" shows 5/500; the listener itself does
        // not cut off longer input.
        edit_text.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                text_num.setText("${s.toString().length}/500")
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        imag_fh.setOnClickListener(this)
        linear_add.setOnClickListener(this)
        relative_claen.setOnClickListener(this)
        text_tst.setOnClickListener(this)
        text_wst.setOnClickListener(this)
        linear_sj.setOnClickListener(this)
        linear_delect.setOnClickListener(this)
        text_sczp.setOnClickListener(this)
        imag_zp.setOnClickListener(this)


        // getStringExtra gives null for an absent extra and toString turns that into "null", so a
        // missing extra takes the else branch. "6" keeps the defaults, "3" restores prompt and
        // style, and any other value switches to image mode.
        if (intent.getStringExtra("type").toString() != "6") {
            if (intent.getStringExtra("type").toString() == "3") {

                edit_text.setText(intent.getStringExtra("prompt").toString())
                stylecc = intent.getStringExtra("style").toString()
                text_size.setText(stylecc)
                // Marks an entry selected only if its name equals the passed style; if none
                // matches, none is selected and the send-time loop leaves stylecc as restored
                // here.
                for (bean in sxlist) bean.isxz = bean.name == stylecc
            } else {
                // performClick runs the text_tst branch of onClick, so the mode value and the
                // visible views change together.
                text_tst.performClick()

                edit_text.setText(intent.getStringExtra("prompt").toString())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call at the start of initView so the destroyed activity stops
        // receiving events.
        EventBus.getDefault().unregister(this)
    }

    /**
     * Uses the event's type as the style and closes the style dialog; dialogcc is lateinit, so
     * this expects ISWalletTC to have built the dialog already.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    fun getmessage(messageEvent: AiVideorEventBus) {
        stylecc = messageEvent.type
        text_size.setText(stylecc)
        dialogcc.dismiss()
        isone = true
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imag_fh -> {
                finish()
            }
            // Both the empty placeholder and the preview image open the picker with request code
            // 888, so picking again replaces the encoded image.
            R.id.linear_add -> {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(intent, 888)
            }
            R.id.imag_zp -> {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(intent, 888)
            }
            R.id.relative_claen -> {
                // ISWalletTC does not read its argument.
                ISWalletTC("0")
            }

            // Text mode hides the image area and shows the style selector relative_claen.
            R.id.text_wst -> {//文生视频
                type = "1"
                text_wst.setBackgroundResource(R.drawable.lanse6)
                text_tst.setBackgroundResource(R.drawable.huise6)
                text_wst.setTextColor(Color.parseColor("#232323"))
                text_tst.setTextColor(Color.parseColor("#ffffff"))
                text_yc.setVisibility(View.GONE)
                linear_yc.setVisibility(View.GONE)
                text_jj.setVisibility(View.VISIBLE)
                relative_claen.setVisibility(View.VISIBLE)
            }

            // Image mode hides the style selector; the style is not sent in this mode.
            R.id.text_tst -> {//图生视频
                type = "2"
                text_wst.setBackgroundResource(R.drawable.huise6)
                text_tst.setBackgroundResource(R.drawable.lanse6)
                text_wst.setTextColor(Color.parseColor("#ffffff"))
                text_tst.setTextColor(Color.parseColor("#232323"))
                text_yc.setVisibility(View.VISIBLE)
                linear_yc.setVisibility(View.VISIBLE)
                text_jj.setVisibility(View.GONE)
                relative_claen.setVisibility(View.GONE)
            }

            R.id.linear_sj -> {
            }

            R.id.linear_delect -> {//删除输入框
                edit_text.setText("")
            }

            R.id.text_sczp -> {//生成作品
                // The token counts as present only if it is not null, not the text "null" and not
                // empty; otherwise the user is sent to PhoneLogon.
                if ((SpUtil.get("token", "") != null) && (SpUtil.get("token", "") != "null") && SpUtil.get(
                        "token",
                        ""
                    ) != ""
                ) {
                    //有保存
                    if (type == "2" && base64Image == "") {
                        // In image mode the image check runs before the prompt check, so a missing
                        // image is reported first.
                        ToastUtils.showToast("请上传照片")
                    } else if (edit_text.text.toString().isEmpty()) {
                        ToastUtils.showToast("请输入文本描述")
                    } else {
                        // If several entries were flagged the last one wins; with a single
                        // selection this is just that entry's name.
                        for (i in sxlist.indices) {
                            if (sxlist[i].isxz) {
                                stylecc = sxlist[i].name
                            }
                        }
                        rightDatelist()
                    }
                } else {
                    //没保存
                    ToastUtils.showToast("请先登录")
                    startActivity(Intent(this, PhoneLogon::class.java))
                }
            }
        }
    }

    private fun rightDatelist() {//生成作品
        // The loading dialog stays up after code 1, through getMyPoints, and is hidden by the
        // handler's cases 2, 3 and 88.
        DialogUtils.showLoadingDialog(this)
        var url: String = NetConst.POSTVIDEO
        println("===>>视频生成url：$url")
        val jsonObject = JSONObject()
        try {
            jsonObject.put("token", SpUtil.get("token", ""))
            jsonObject.put("prompt", edit_text.text.toString())
            // Size, priority and audio are fixed values sent as strings on every request.
            jsonObject.put("size", "960x1280")
            jsonObject.put("priority", "2")
            jsonObject.put("audio", "0")
            if (type == "1") {
                jsonObject.put("style", stylecc)
            } else {
                jsonObject.put("image", base64Image)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        var json: String = jsonObject.toString()
        // log the parameters without the session token
        val logObject = JSONObject(json)
        logObject.remove("token")
        println("===>>视频生成参数：$logObject")
        val okhttp3Utils: Okhttp3Utils = Okhttp3Utils.getInstance()
        okhttp3Utils.doPostJson(url, json, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                val json = StringEscapeUtils.unescapeJava(response.body!!.string())
                try {
                    println("===>>视频生成返回：$json")
                    var mainObject = JSONObject(json)
                    // The code is compared as a string; org.json's getString also returns a
                    // numeric 0 as "0".
                    if (mainObject.getString("code").equals("0")) {
                        val message1 = Message()
                        message1.what = 1
                        handler.sendMessage(message1)
                    } else if (mainObject.getString("code").equals("10006")) {
                        val message1 = Message()
                        message1.what = 88
                        handler.sendMessage(message1)
                    } else {
                        // message is written on the network thread before code 2 is posted, and
                        // the handler reads it only for that code.
                        message = mainObject.getString("msg")
                        val message2 = Message()
                        message2.what = 2
                        handler.sendMessage(message2)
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

    /**
     * Network callbacks run off the UI thread, so they only post a code here. The no-arg Handler
     * binds to the thread that builds the activity, so each case can touch views. 1 means the
     * video request was accepted, 2 shows the server's msg (or a network or data error), 3 means
     * fresh user info is in bean, and 88 is the server's code 10006.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    getMyPoints()
                }

                2 -> {
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message)
                }

                3 -> {
                    // Saving the new points under "tokens" lets the next initView show them; the
                    // result dialog opens only after this.
                    SpUtil.put("tokens", bean.tokens)
                    DialogUtils.hideLoadingDialog()
                    text_syjf.setText(bean.tokens)
                    ISWalletZX()
                }

                88 -> {
                    DialogUtils.hideLoadingDialog()
                    MyApplication.init()
                }
            }
        }
    }
    /**
     * Written on the network thread just before code 3 is posted, and read only in that case.
     */
    private lateinit var bean: MyUserInfo
    /**
     * Only read in handler case 2, which every path posts only after setting it.
     */
    private lateinit var message: String
    private fun getMyPoints() {
        //查询用户信息得到积分
        var url = NetConst.GETUSERINFO + "?token=" + SpUtil.get("token", "")
        println("====>>获取个人信息url:" + NetConst.GETUSERINFO)
        val okhttp3Utils: Okhttp3Utils = Okhttp3Utils.getInstance()
        okhttp3Utils.postDataAsynToNet(url, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                var strData = StringEscapeUtils.unescapeJava(response.body!!.string())
                println("===>>获取个人信息返回参数：$strData")
                try {
                    var mainObject = JSONObject(strData)
                    if (mainObject.getString("code").equals("0")) {
                        // data is read as a string and parsed again, which works whether the
                        // server sends it as a nested object or as a JSON string.
                        var data = JSONObject(mainObject.getString("data"))
                        bean = JsonUtil.parseJsonToBean(
                            data.getString("userinfo"),
                            MyUserInfo::class.java
                        )
                        val message1 = Message()
                        message1.what = 3
                        handler.sendMessage(message1)
                    } else if (mainObject.getString("code").equals("10006")) {
                        val message1 = Message()
                        message1.what = 88
                        handler.sendMessage(message1)
                    } else {
                        message = mainObject.getString("msg")
                        val message2 = Message()
                        message2.what = 2
                        handler.sendMessage(message2)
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

    private fun ISWalletZX() {
        // The dialog cannot be cancelled, so its two buttons are the only way out and both finish
        // the activity; text_ok also opens WorksLibrary first.
        var baogao = AlertDialog.Builder(this).create()
        baogao.show()
        baogao.setCancelable(false)
        val view: View = View.inflate(this, R.layout.shengcheng_dialog, null)
        //去掉圆角背景
        baogao.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        baogao.setContentView(view)

        // Clearing these flags lets the dialog window take focus and input; the soft input mode
        // keeps the keyboard hidden at first and resizes the window when it shows.
        baogao!!.getWindow()!!.clearFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
        )
        baogao!!.getWindow()!!.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                    or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        )
        var text_qx: TextView = view.findViewById(R.id.text_qx)
        var text_ok: TextView = view.findViewById(R.id.text_ok)
        text_qx.setOnClickListener {
            baogao.dismiss()
            finish()
        }
        text_ok.setOnClickListener {
            baogao.dismiss()
            startActivity(Intent(this,WorksLibrary::class.java))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 888 marks the result of the gallery picker
        if (requestCode == 888 && resultCode == RESULT_OK && data != null) {
            val selectedImage = data.data
            // The image is encoded before the preview switches from the placeholder to the picked
            // picture.
            convertImageToBase64(selectedImage!!)
            linear_add.setVisibility(View.GONE)
            imag_zp.setVisibility(View.VISIBLE)
            imag_zp.setImageURI(selectedImage)
        }
    }

    /**
     * Reads the whole image into memory in 1024-byte chunks and stores it as Base64 with DEFAULT
     * flags, which adds line breaks; for example, 3000 bytes become 4000 characters plus breaks.
     */
    private fun convertImageToBase64(imageUri: Uri) {
        try {
            val inputStream: InputStream? = contentResolver.openInputStream(imageUri)
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var bytesRead: Int

            // read returns -1 at the end and otherwise the count just read, so a short last chunk
            // is written with its exact length.
            while (inputStream!!.read(buffer).also { bytesRead = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }

            val imageBytes: ByteArray = byteArrayOutputStream.toByteArray()
            base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT)
            println("打印图片字符" + base64Image)
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The dialog, its view and adapter are built once while isone is true; later calls only bind
     * the close icon again on the existing view.
     */
    private fun ISWalletTC(typec: String) {
        if (isone) {
            isone = false;
            dialogcc = AlertDialog.Builder(this).create()
            dialogcc.show()
            dialogcc.setCancelable(false)
            viewt = View.inflate(this, R.layout.myxxtk1, null)
            //去掉圆角背景
            dialogcc.getWindow()!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogcc.setContentView(viewt)
            list_viewtk = viewt.findViewById<RecyclerView>(R.id.list_viewtk)
            list_viewtk.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            var gridLayoutManager = GridLayoutManager(this, 3)
            list_viewtk.addItemDecoration(SpacesItemDecoration(20))
            // This grid replaces the linear manager set just above; with 3 columns the four styles
            // show as a row of three and a row of one, spaced by the 20 decoration.
            list_viewtk.layoutManager = gridLayoutManager
            // The adapter gets the same sxlist instance, so the send-time loop in onClick reads
            // whatever isxz flags are set on it.
            tkadapter = Paintinglist3Adapter(sxlist, this)
            list_viewtk.adapter = tkadapter
        }
        // Closing here resets isone, so the next tap on relative_claen goes through the build
        // branch again.
        val imag_gb = viewt.findViewById<ImageView>(R.id.imag_gb)
        imag_gb.setOnClickListener(View.OnClickListener {
            dialogcc.dismiss()
            isone = true
        })
    }
}
