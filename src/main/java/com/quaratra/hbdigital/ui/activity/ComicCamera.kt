/*
 * Lets the user pick a gallery photo, choose one of nine drawing styles and send both to a server,
 * then refreshes the user's balance and offers to open the works library. initView builds the
 * style list and wires the clicks. The submit click checks login and photo, then rightDatelist
 * posts the Base64 image with the chosen style id. Network callbacks never touch views: they post
 * Message codes to handler, which chains a successful submit into getMyPoints and then ISWalletZX.
 * The message field carries toast text from a callback to the handler, and the loading dialog
 * opened by rightDatelist stays up until the handler gets code 2, 3 or 88.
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
import android.util.Base64
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.ComicListAdapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.javabean.HomeHxBean
import com.quaratra.hbdigital.javabean.MyUserInfo
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

import okhttp3.Call
import okhttp3.Response

import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

class ComicCamera:BaseActivity() {
    private lateinit var imag_fh: ImageView
    private lateinit var text_title: TextView
    private lateinit var text_xzfg: TextView
    private lateinit var relavinl: RelativeLayout
    private lateinit var imag_zp: ImageView
    private lateinit var linear_add: LinearLayout
    private lateinit var text_sczp: TextView
    private lateinit var text_xhjf: TextView
    private lateinit var text_syjf: TextView
    private lateinit var text_man: TextView
    private lateinit var text_noman: TextView
    private lateinit var linear_type: LinearLayout
    private lateinit var hxlist: RecyclerView
    private lateinit var adapterhx : ComicListAdapter
    /**
     * The nine style entries handed to ComicListAdapter; the entry with isxz set marks the style
     * sent on submit.
     */
    private lateinit var hxbean: MutableList<HomeHxBean>
    private lateinit var bean : MyUserInfo
    /**
     * Toast text for handler code 2. It is written by the network callbacks before they post that
     * code, so it must be set before the message is sent.
     */
    private lateinit var message: String
    /**
     * Tracks which of text_man and text_noman is drawn as selected; each tap on linear_type flips
     * it.
     */
    private var isnx=true
    /**
     * Stays empty until a picked image has been read, and the submit click refuses to send while
     * it is empty.
     */
    private var base64Image = ""
    override fun getContentViewId() = R.layout.comiccamera

    override fun initView(savedInstanceState: Bundle?) {
        hxbean = mutableListOf()
        imag_fh=findViewById(R.id.imag_fh)
        text_title=findViewById(R.id.text_title)
        text_xzfg=findViewById(R.id.text_xzfg)
        relavinl = findViewById(R.id.relavinl)
        imag_zp =findViewById(R.id.imag_zp)
        text_title.text="${intent.getStringExtra("name")}"
        // Wrapping the extra in a string template turns a missing extra into "null", so a missing
        // type falls to the else branch and shows relavinl, the same as for type "3".
        if ("${intent.getStringExtra("type")}" =="1" || "${intent.getStringExtra("type")}" =="2"){
            text_xzfg.visibility = View.VISIBLE
            relavinl.visibility = View.GONE
        }else{
            text_xzfg.visibility = View.GONE
            relavinl.visibility = View.VISIBLE
        }
        linear_add = findViewById(R.id.linear_add)
        text_sczp = findViewById(R.id.text_sczp)
        text_xhjf = findViewById(R.id.text_xhjf)
        text_syjf = findViewById(R.id.text_syjf)
        text_man = findViewById(R.id.text_man)
        text_noman = findViewById(R.id.text_noman)
        linear_type = findViewById(R.id.linear_type)
        // Shows the balance cached under "tokens", which handler code 3 rewrites after each
        // successful submit; an empty string is the fallback before any value is stored.
        text_syjf.text = SpUtil.get("tokens","").toString()
        hxlist = findViewById(R.id.hxlist)
        hxlist.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        hxbean.clear()
        // Builds a fixed list of nine styles. Entry 1 ("cartoon") starts selected, so a style id
        // is available even if the user never taps the list.
        for (bindex in 1..9){
            val hxbeans = HomeHxBean()
            when(bindex){
                1->{
                    hxbeans.id = "cartoon"
                    hxbeans.name = "卡通画风格"
                    hxbeans.isxz=true
                }
                2->{
                    hxbeans.id = "pencil"
                    hxbeans.name = "铅笔风格"
                    hxbeans.isxz=false
                }
                3->{
                    hxbeans.id = "color_pencil"
                    hxbeans.name = "彩色铅笔画风格"
                    hxbeans.isxz=false
                }
                4->{
                    hxbeans.id = "warm"
                    hxbeans.name = "彩色糖块油画风格"
                    hxbeans.isxz=false
                }
                5->{
                    hxbeans.id = "wave"
                    hxbeans.name = "神奈川冲浪油画风格"
                    hxbeans.isxz=false
                }
                6->{
                    hxbeans.id = "lavender"
                    hxbeans.name = "薰衣草油画风格"
                    hxbeans.isxz=false
                }
                7->{
                    hxbeans.id = "mononoke"
                    hxbeans.name = "奇异油画风格"
                    hxbeans.isxz=false
                }
                8->{
                    hxbeans.id = "scream"
                    hxbeans.name = "呐喊油画风格"
                    hxbeans.isxz=false
                }
                else->{
                    hxbeans.id = "gothic"
                    hxbeans.name = "哥特油画风格"
                    hxbeans.isxz=false
                }
            }
            hxbean.add(hxbeans)
        }
        adapterhx = ComicListAdapter(hxbean,this)
        hxlist.adapter = adapterhx

        imag_fh.setOnClickListener(this)
        text_sczp.setOnClickListener(this)
        linear_add.setOnClickListener(this)
        linear_type.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.imag_fh->finish()
            R.id.linear_add->{
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                // 888 is the request code that onActivityResult checks to recognise this gallery
                // pick.
                startActivityForResult(intent, 888)
            }
            R.id.text_sczp->{
                // The token is checked before the photo, so a logged-out user is sent to login
                // even when a photo is already chosen.
                if(SpUtil.get("token","")==""){
                    ToastUtils.showToast("请先登录")
                    startActivity(Intent(this,PhoneLogon::class.java))
                    return
                }
                if (base64Image == ""){
                    ToastUtils.showToast("请上传照片")
                    return
                }
                var lxtb = ""
                // Takes the id of the last entry with isxz set. If several are flagged, the later
                // one wins; if none is flagged, an empty style id is sent.
                for (index in 0 until hxbean.size){
                    if (hxbean[index].isxz){
                        lxtb=hxbean[index].id
                    }
                }
                rightDatelist(lxtb)
            }
            R.id.linear_type->{
                // Only swaps the two labels' backgrounds and text colours and flips isnx; nothing
                // else in this class reads isnx.
                if(isnx){
                    isnx=false
                    text_man.setBackgroundResource(R.drawable.fff8)
                    text_noman.setBackgroundResource(R.drawable.lanse6)
                    text_man.setTextColor(Color.parseColor("#232323"))
                    text_noman.setTextColor(Color.parseColor("#ffffff"))
                }else{
                    isnx=true
                    text_man.setBackgroundResource(R.drawable.lanse6)
                    text_noman.setBackgroundResource(R.drawable.fff8)
                    text_man.setTextColor(Color.parseColor("#ffffff"))
                    text_noman.setTextColor(Color.parseColor("#232323"))
                }
            }
        }
    }

    override fun onActivityResult( requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 888 && resultCode == RESULT_OK && data != null) {
            val imageUri = data.data
            // The file is encoded before the preview is shown, so base64Image already holds the
            // new photo when the upload view is hidden.
            convertImageToBase64(imageUri!!)
            linear_add.visibility = View.GONE
            imag_zp.visibility =View.VISIBLE
            imag_zp.setImageURI(imageUri)
        }
    }


    //图片转base64
    private fun convertImageToBase64(imageUri: Uri) {
        // Reads the stream in 1024-byte chunks into memory, then encodes it with Base64.DEFAULT,
        // which inserts line breaks in the output. If an IOException is thrown, base64Image keeps
        // its previous value, which may still be empty.
        try {
            val inputStream: InputStream? =
                contentResolver.openInputStream(imageUri)
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (inputStream!!.read(buffer).also { bytesRead = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }
            val imageBytes = byteArrayOutputStream.toByteArray()
            base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT)
            println("打印图片字符" + base64Image)
            inputStream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Shows the loading dialog and posts token, tool_tag, selected_style and image as one JSON
     * body. The response is reduced to handler codes: "0" gives 1 (refresh points), "10006" gives
     * 88, any other code gives 2 with the server's msg, and a parse or network failure gives 2
     * with a fixed text.
     */
    private fun rightDatelist(selected_style:String){
        DialogUtils.showLoadingDialog(this)
        val posturl=NetConst.POSTTX
        println("===>>提交特效url："+posturl)
        val jsonObjectTemp = JSONObject()
        try {
            jsonObjectTemp.put("token",SpUtil.get("token","").toString())
            // getStringExtra can return null, and toString() on null gives the text "null", so a
            // missing tool_tag is sent as that string.
            jsonObjectTemp.put("tool_tag",intent.getStringExtra("tool_tag").toString())
            jsonObjectTemp.put("selected_style",selected_style)
            jsonObjectTemp.put("image",base64Image)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val params = jsonObjectTemp.toString()
        println("===>>提交特效参数：selected_style="+selected_style)
        val okHttp = Okhttp3Utils.getInstance()
        okHttp.doPostJson(posturl,params,object :Okhttp3Utils.MyNetCall{
            @Throws(IOException::class)
            override fun success(call: Call?, response: Response) {
                val string = StringEscapeUtils.unescapeJava(response.body!!.string())
                try {
                    //提交
                    println("===>>提交特效返回："+string)
                    val json = JSONObject(string)
                    if (json.getString("code")=="0"){
                        val message = Message()
                        message.what = 1
                        handler.sendMessage(message)
                    }else if (json.getString("code")=="10006"){
                        val message = Message()
                        message.what = 88
                        handler.sendMessage(message)
                    }else {
                        // This assigns the class field, because the local val declared on the next
                        // line does not exist yet; the later message.what then refers to the local
                        // Message.
                        message = json.getString("msg")

                        val message = Message()
                        message.what=2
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
    //获取个人信息
    private fun getMyPoints() {
        val starURL = NetConst.GETUSERINFO+"?token="+SpUtil.get("token","").toString()
        println("====>>获取个人信息url:" + NetConst.GETUSERINFO)
        val okHttpsUtils = Okhttp3Utils.getInstance()
        okHttpsUtils.postDataAsynToNet(starURL, object : Okhttp3Utils.MyNetCall {
            @Throws(IOException::class)
            override fun success(call: Call?, response: Response) {
                val string = StringEscapeUtils.unescapeJava(response.body!!.string())
                println("===>>获取个人信息返回参数：$string")
                try {
                    val json = JSONObject(string)
                    if (json.getString("code") == "0") {
                        val jObj = JSONObject(json.getString("data"))
                        bean = JsonUtil.parseJsonToBean(
                            jObj.getString("userinfo"),
                            MyUserInfo::class.java
                        )
                        val message = Message()
                        message.what=3
                        handler.sendMessage(message)
                    }else if (json.getString("code")=="10006"){
                        val message = Message()
                        message.what = 88
                        handler.sendMessage(message)
                    } else {
                        message = json.getString("msg")
                        val message = Message()
                        message.what=2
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

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it uses
     * that thread's Looper and handleMessage runs there, where the views can be updated.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // The loading dialog stays open through this step, because getMyPoints does not
                // show a new one and only codes 2, 3 and 88 hide it.
                1->getMyPoints()
                2->{
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message)
                }
                3->{
                    // Caching the new balance under "tokens" is what lets initView show it the
                    // next time this screen opens.
                    SpUtil.put("tokens",bean.tokens)
                    DialogUtils.hideLoadingDialog()
                    text_syjf.text = bean.tokens
                    ISWalletZX()
                }
                88->{
                    DialogUtils.hideLoadingDialog()
                    MyApplication.init()
                }
            }
        }
    }
    //生成提示框：取消关闭页面，确定跳转作品库
    private fun ISWalletZX() {
        val dialog = AlertDialog.Builder(this).create()
        // The dialog's window exists only after show(), so the background and content view are set
        // afterwards, and the inflated layout then replaces the default dialog content.
        dialog.show()
        dialog.setCancelable(false)
        val inflate: View = View.inflate(this, R.layout.shengcheng_dialog, null)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setContentView(inflate)
        // Clearing these flags lets views inside the custom layout take focus and input, which
        // AlertDialog blocks when it has no edit fields of its own.
        dialog.window!!.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val text_qx = inflate.findViewById<TextView>(R.id.text_qx)
        val text_ok = inflate.findViewById<TextView>(R.id.text_ok)
        text_qx.setOnClickListener {
            dialog.dismiss()
            finish()
        }
        text_ok.setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(this,WorksLibrary::class.java))
            finish()
        }
    }

}
