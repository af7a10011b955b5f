/*
 * Collects the settings for an AI image request on one screen and submits them: a prompt, an
 * output size, a priority, and either a style (text-only mode, type "1") or a picked photo with a
 * similarity degree (photo mode, type "2"). initView builds the fixed size, quality and style
 * lists, wires the listeners and may prefill the prompt, size and style from the launching intent.
 * Later selections arrive through PaintingEventBus events and click handlers, which write into the
 * shared fields sizecc, style, priority, type and change_degree. Submitting runs rightDatelist,
 * whose network callback reports back only through Message codes sent to handler; code 1 chains
 * into getMyPoints, and code 3 stores the returned tokens value and opens the completion dialog.
 * The loading dialog opened at submission is hidden only when handler receives 2, 3 or 88.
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
import android.widget.SeekBar
import android.widget.SeekBar.OnSeekBarChangeListener
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.Paintinglist1Adapter
import com.quaratra.hbdigital.adapter.Paintinglist2Adapter
import com.quaratra.hbdigital.adapter.PaintinglistAdapter
import com.quaratra.hbdigital.adapter.PaintinglistAdapter1
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.eventbus.PaintingEventBus
import com.quaratra.hbdigital.javabean.MyUserInfo
import com.quaratra.hbdigital.javabean.PaintingHxBean
import com.quaratra.hbdigital.javabean.PaintingsxBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.net.Okhttp3Utils.MyNetCall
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
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import okhttp3.Call
import okhttp3.Response
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * Registers with EventBus in initView and unregisters in onDestroy, so PaintingEventBus events
 * reach getmessage only during that span. Network callbacks never touch views directly: they set
 * fields and send a Message to handler.
 */
class Painting : BaseActivity(), View.OnClickListener {
    private lateinit var hxlist : RecyclerView
    /**
     * Size entries shown in hxlist. isxz marks the selected entry, and the names are size strings
     * of the same form as sizecc.
     */
    private lateinit var hxlistbean : MutableList<PaintingHxBean>
    private lateinit var hxlistbean1 : MutableList<PaintingHxBean>
    private lateinit var hxadapter: PaintinglistAdapter
    private lateinit var hxadapter1: PaintinglistAdapter1
    private var isone = true
    private lateinit var fbrefresh : SmartRefreshLayout
    private lateinit var clssheader : ClassicsHeader
    private lateinit var classicsfooter: ClassicsFooter
    private lateinit var list_view : RecyclerView
    private var pageNum = 1
    /**
     * Size sent as "size". It starts at "512x512", the entry initView marks selected, and is
     * replaced by the intent prefill or by a type "1" PaintingEventBus event.
     */
    private var sizecc = "512x512"
    private lateinit var imag_fh : ImageView
    private lateinit var text_title : TextView
    private lateinit var text_wst : TextView
    private lateinit var text_tst : TextView
    private lateinit var text_sczp : TextView
    private lateinit var text_xhjf : TextView
    private lateinit var text_syjf : TextView
    private lateinit var relative_zl : RelativeLayout
    private lateinit var relative_sd : RelativeLayout
    private lateinit var edit_text : EditText
    private lateinit var text_num : TextView
    private lateinit var linear_sj : LinearLayout
    private lateinit var linear_gd : LinearLayout
    private lateinit var seekbar : SeekBar
    private lateinit var list_viewtk : RecyclerView
    private lateinit var tkadapter: Paintinglist2Adapter
    private lateinit var text_type : TextView
    /**
     * Style name, sent only in type "1". The default equals the first style entry, and onClick
     * re-reads it from sxlist just before submitting.
     */
    private var style = "古风"
    /**
     * Mode switch set by the text_wst and text_tst clicks. With "1", rightDatelist sends style;
     * with "2", submission requires base64Image and sends image and change_degree.
     */
    private var type = "1"
    private lateinit var linear_add : LinearLayout
    private lateinit var imag_zp : ImageView
    /**
     * Base64 of the picked photo. It stays empty until convertImageToBase64 succeeds, and an empty
     * value blocks submission in type "2".
     */
    private var base64Image = ""
    private lateinit var viewt : View
    private var dialogcc: AlertDialog? = null
    private lateinit var text_xsd : TextView
    private lateinit var relayc : RelativeLayout
    private lateinit var linear_xsd : LinearLayout
    private lateinit var linear_yc : LinearLayout
    private lateinit var linear_yc1 : LinearLayout
    private lateinit var text_tpzl : TextView
    private lateinit var text_yxj : TextView
    private lateinit var linear_delect : LinearLayout
    private lateinit var linear_fg : RelativeLayout
    private lateinit var linearyxj : LinearLayout
    private lateinit var text_yc : TextView
    private lateinit var hxlist1 : RecyclerView
    private lateinit var sxlist: MutableList<PaintingsxBean>
    private lateinit var sxadapter: Paintinglist1Adapter
    /**
     * Either "1" or "2", set by the relative_zl and relative_sd clicks and sent as "priority".
     */
    private var priority = "1"
    /**
     * Holds the seekbar progress (0 to 10) as a string; "5" matches the initial progress set in
     * initView.
     */
    private var change_degree = "5"
    /**
     * Error text written by the network callbacks just before they send what = 2, so handleMessage
     * can toast it.
     */
    private lateinit var message : String
    /**
     * Filled by getMyPoints before it sends what = 3; handleMessage reads tokens from it only on
     * that code.
     */
    private lateinit var bean : MyUserInfo
    override fun getContentViewId(): Int {
        return R.layout.painting
    }

    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        hxlistbean = ArrayList()
        hxlistbean1 = ArrayList()
        sxlist = ArrayList()
        clssheader = ClassicsHeader(this@Painting)
        classicsfooter = ClassicsFooter(this@Painting)
        imag_fh = findViewById(R.id.imag_fh)
        text_title = findViewById(R.id.text_title)
        text_title.text = "AI绘画"
        text_wst = findViewById(R.id.text_wst)
        text_tst = findViewById(R.id.text_tst)
        text_sczp = findViewById(R.id.text_sczp)
        text_xhjf = findViewById(R.id.text_xhjf)
        text_syjf = findViewById(R.id.text_syjf)
        relative_zl = findViewById(R.id.relative_zl)
        relative_sd = findViewById(R.id.relative_sd)
        edit_text = findViewById(R.id.edit_text)
        text_num = findViewById(R.id.text_num)
        linear_sj = findViewById(R.id.linear_sj)
        linear_gd = findViewById(R.id.linear_gd)
        seekbar = findViewById(R.id.seekbar)
        text_tpzl = findViewById(R.id.text_tpzl)
        relayc = findViewById(R.id.relayc)
        linear_xsd = findViewById(R.id.linear_xsd)
        linearyxj = findViewById(R.id.linearyxj)
        linear_delect = findViewById(R.id.linear_delect)
        text_type = findViewById(R.id.text_type)
        linear_fg = findViewById(R.id.linear_fg)
        text_xsd = findViewById(R.id.text_xsd)
        hxlist = findViewById(R.id.hxlist)
        linear_add = findViewById(R.id.linear_add)
        text_yxj = findViewById(R.id.text_yxj)
        hxlist1 = findViewById(R.id.hxlist1)
        linear_yc = findViewById(R.id.linear_yc)
        text_yc = findViewById(R.id.text_yc)
        linear_yc1 = findViewById(R.id.linear_yc1)
        // Shows the balance cached under "tokens", the same key handleMessage updates after a
        // successful submission, so the screen opens with the last known value.
        text_syjf.setText(SpUtil.get("tokens","").toString())
        imag_zp = findViewById(R.id.imag_zp)
        // Range 0 to 10 starting at the midpoint. The listener mirrors each change into
        // change_degree and the label: dragging to 7 gives "相似度:7" and change_degree "7".
        seekbar.max = 10
        seekbar.progress = 5
        seekbar.setOnSeekBarChangeListener(object : OnSeekBarChangeListener{
            override fun onProgressChanged(
                seekBar: SeekBar?,
                progress: Int,
                fromUser: Boolean
            ) {
                val changeNum = seekbar.progress.toString()
                text_xsd.text = "相似度:$changeNum"
                change_degree = seekbar.progress.toString()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        hxlist.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        hxlist1.layoutManager = LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false)
        // The lists are cleared before filling, so they hold exactly the entries built below: nine
        // sizes and five quality levels, with only the first of each marked selected.
        hxlistbean.clear()
        hxlistbean1.clear()
        for (i in 1..9){
            val bean = PaintingHxBean()
            if (i == 1){
                bean.id = "1"
                bean.name = "512x512"
                bean.isxz = true
            }else if (i == 2){
                bean.id = "2"
                bean.name = "640x360"
                bean.isxz = false
            }else if (i == 3){
                bean.id = "3"
                bean.name = "360x640"
                bean.isxz = false
            }else if (i == 4){
                bean.id = "4"
                bean.name = "1024x1024"
                bean.isxz = false
            }else if (i == 5){
                bean.id = "5"
                bean.name = "1280x720"
                bean.isxz = false
            }else if (i == 6){
                bean.id = "6"
                bean.name = "720x1280"
                bean.isxz = false
            }else if (i == 7){
                bean.id = "7"
                bean.name = "2048x2048"
                bean.isxz = false
            }else if (i == 8){
                bean.id = "8"
                bean.name = "2560x1440"
                bean.isxz = false
            }else{
                bean.id = "9"
                bean.name = "1440x2560"
                bean.isxz = false
            }
            hxlistbean.add(bean)
        }
        for (i in 1..5){
            val bean = PaintingHxBean()
            if (i == 1){
                bean.id = "1"
                bean.name = "普通"
                bean.isxz = true
            }else if (i == 2){
                bean.id = "2"
                bean.name = "流畅"
                bean.isxz = false
            }else if (i == 3){
                bean.id = "3"
                bean.name = "高清"
                bean.isxz = false
            }else if (i == 4){
                bean.id = "4"
                bean.name = "快速精绘"
                bean.isxz = false
            }else{
                bean.id = "5"
                bean.name = "超清"
                bean.isxz = false
            }
            hxlistbean1.add(bean)
        }
        hxadapter = PaintinglistAdapter(hxlistbean,this)
        hxlist.adapter = hxadapter
        hxadapter1 = PaintinglistAdapter1(hxlistbean1,this)
        hxlist1.adapter = hxadapter1
        list_view = findViewById(R.id.list_view)
        list_view.layoutManager = LinearLayoutManager(this@Painting,LinearLayoutManager.VERTICAL,false)
        // A three-column grid with SpacesItemDecoration(20) between items. This manager replaces
        // the linear one set just above, so the style list lays out three per row.
        val gridLayoutManager = GridLayoutManager(this@Painting, 3)
        val spaceItemDecoration = SpacesItemDecoration(20)
        list_view.addItemDecoration(spaceItemDecoration)
        list_view.layoutManager = gridLayoutManager
        sxlist.clear()
        // Nine style entries with ids "1" to "9". "古风" starts selected to match the default style
        // field.
        for (i in 1..9){
            val bean = PaintingsxBean()
            if (i == 1){
                bean.id = "$i"
                bean.name = "古风"
                bean.isxz = true
            }else if (i == 2){
                bean.id = "$i"
                bean.name = "二次元"
                bean.isxz = false
            }else if (i == 3){
                bean.id = "$i"
                bean.name = "写实风格"
                bean.isxz = false
            }else if (i == 4){
                bean.id = "$i"
                bean.name = "未来主义"
                bean.isxz = false
            }else if (i == 5){
                bean.id = "$i"
                bean.name = "像素风格"
                bean.isxz = false
            }else if (i == 6){
                bean.id = "$i"
                bean.name = "概念艺术"
                bean.isxz = false
            }else if (i == 7){
                bean.id = "$i"
                bean.name = "中国风"
                bean.isxz = false
            }else if (i == 8){
                bean.id = "$i"
                bean.name = "梵高"
                bean.isxz = false
            }else{
                bean.id = "$i"
                bean.name = "齐白石"
                bean.isxz = false
            }
            sxlist.add(bean)
        }
        sxadapter = Paintinglist1Adapter(sxlist,this@Painting)
        list_view.adapter = sxadapter
        // Only displays the current length against 200, so 12 characters show "12/200"; no limit
        // is applied here.
        edit_text.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    text_num.text = s.toString().length.toString()+"/200"
            }
            override fun afterTextChanged(s: Editable?) {}
        })
        // All these clicks go to onClick, which dispatches on the view id.
        imag_fh.setOnClickListener(this)
        text_sczp.setOnClickListener(this)
        text_tst.setOnClickListener(this)
        text_wst.setOnClickListener(this)
        relative_zl.setOnClickListener(this)
        imag_zp.setOnClickListener(this)
        linear_delect.setOnClickListener(this)
        linear_gd.setOnClickListener(this)
        relative_sd.setOnClickListener(this)
        linear_sj.setOnClickListener(this)
        linear_add.setOnClickListener(this)
        // Launch extras can prefill the form. Any type other than "5" applies the prompt and the
        // image_ratio size, and type "1" also selects the named style. The other branch first
        // switches to photo mode through performClick on text_tst, which runs the same onClick
        // code as a tap.
        if (intent.getStringExtra("type").toString() != "5"){
            if (intent.getStringExtra("type").toString() == "1"){
                edit_text.setText(intent.getStringExtra("prompt").toString())
                 // Every size entry is deselected, and only a name equal to image_ratio is
                 // reselected and copied to sizecc. With no match, nothing stays selected and
                 // sizecc keeps its previous value.
                 for (i in 0..<hxlistbean.size){
                      hxlistbean[i].isxz = false
                     if (hxlistbean[i].name == intent.getStringExtra("image_ratio").toString()){
                         sizecc = intent.getStringExtra("image_ratio").toString()
                         hxlistbean[i].isxz = true
                     }
                 }
                hxadapter.notifyDataSetChanged()
                // Marks the style named in the extras. The style field itself is only set later,
                // when onClick reads the selected entry at submission.
                for (i in 0..<sxlist.size){
                    sxlist[i].isxz = false
                    if (sxlist[i].name == intent.getStringExtra("style").toString()){
                        text_type.text = "已选:${intent.getStringExtra("style")}"
                        sxlist[i].isxz = true
                    }
                }
                sxadapter.notifyDataSetChanged()
            }else{
                text_tst.performClick()
                edit_text.setText(intent.getStringExtra("prompt").toString())
                for (i in 0..<hxlistbean.size){
                    hxlistbean[i].isxz = false
                    if (hxlistbean[i].name == intent.getStringExtra("image_ratio").toString()){
                        sizecc = intent.getStringExtra("image_ratio").toString()
                        hxlistbean[i].isxz = true
                    }
                }
                hxadapter.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering stops getmessage from being called on a finished activity.
        EventBus.getDefault().unregister(this)
    }

    /**
     * PostThread delivers on the posting thread, so the label update runs on whichever thread
     * posted the event. Type "1" events set the size; any other type sets the style and its label.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    fun getmessage(messageEvent: PaintingEventBus){
        if (messageEvent.type == "1"){
            sizecc = messageEvent.name
        }else{
            style = messageEvent.name
            text_type.text = "已选:$style"
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.text_sczp ->{//生成作品
                // A stored token counts only when it is non-null, not the text "null" and not
                // empty. Otherwise the user is sent to PhoneLogon and nothing is submitted.
                if (SpUtil.get("token","") != null && SpUtil.get("token","") != "null" && SpUtil.get("token","") != ""){

                }else{
                    ToastUtils.showToast("请先登录")
                    startActivity(Intent(this@Painting,PhoneLogon::class.java))
                    return
                }
                // Checks run in the order login, photo (type "2" only), then prompt, so only the
                // first missing item is reported.
                if (type == "2") {
                    if (base64Image == ""){
                        ToastUtils.showToast("请上传照片")
                        return
                    }
                }
                if (edit_text.text.toString().length == 0){
                    ToastUtils.showToast("请输入文本描述")
                    return
                }
                // The last selected entry wins. If none is selected, style keeps its earlier value
                // from the default or an event.
                for (i in 0..<sxlist.size){
                    if (sxlist[i].isxz){
                        style = sxlist[i].name
                    }
                }
                rightDatelist()
            }
            // Both the add placeholder and the preview image open the gallery picker with request
            // code 888, which onActivityResult checks for.
            R.id.linear_add ->{//添加照片
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 888)
            }
            R.id.imag_zp -> {//上传照片
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(intent, 888)
            }
            // The two priority options are exclusive: each click sets priority and swaps the two
            // backgrounds, so only the chosen one shows the highlight resource.
            R.id.relative_zl ->{
                priority = "1"
                relative_zl.setBackgroundResource(R.mipmap.ico_cfxback)
                relative_sd.setBackgroundResource(R.drawable.huise10)
            }
            R.id.relative_sd ->{
                priority = "2"
                relative_zl.setBackgroundResource(R.drawable.huise10)
                relative_sd.setBackgroundResource(R.mipmap.ico_cfxback)
            }
            R.id.imag_fh ->{
                finish()
            }
            // Text-only mode. type "1" makes rightDatelist send style; the view changes hide the
            // seekbar and its similarity row and show the style grid list_view.
            R.id.text_wst ->{
                type = "1"
                text_wst.setBackgroundResource(R.drawable.lanse6)
                text_tst.setBackgroundResource(R.drawable.huise6)
                text_wst.setTextColor(Color.parseColor("#232323"))
                text_tst.setTextColor(Color.parseColor("#ffffff"))
                text_yc.visibility = View.GONE
                linear_yc.visibility = View.GONE
                linear_yc1.visibility = View.GONE
                linear_xsd.visibility = View.GONE
                seekbar.visibility = View.GONE
                relayc.visibility = View.GONE
                text_tpzl.visibility = View.GONE
                hxlist1.visibility = View.GONE
                text_yxj.visibility = View.VISIBLE
                linearyxj.visibility = View.VISIBLE
                linear_fg.visibility = View.VISIBLE
                list_view.visibility = View.VISIBLE
            }
            // Photo mode. type "2" makes submission require base64Image and send image and
            // change_degree. The seekbar is shown and the style grid hidden, since style is not
            // sent in this mode.
            R.id.text_tst ->{
                type = "2"
                text_wst.setBackgroundResource(R.drawable.huise6)
                text_tst.setBackgroundResource(R.drawable.lanse6)
                text_wst.setTextColor(Color.parseColor("#ffffff"))
                text_tst.setTextColor(Color.parseColor("#232323"))
                text_yc.visibility = View.VISIBLE
                linear_yc.visibility = View.VISIBLE
                linear_yc1.visibility = View.GONE
                linear_xsd.visibility = View.VISIBLE
                seekbar.visibility = View.VISIBLE
                relayc.visibility = View.VISIBLE
                text_tpzl.visibility = View.GONE
                hxlist1.visibility = View.GONE
                text_yxj.visibility = View.GONE
                linearyxj.visibility = View.GONE
                linear_fg.visibility = View.GONE
                list_view.visibility = View.GONE
            }
            R.id.linear_delect ->{
                // The TextWatcher then resets the counter to "0/200".
                edit_text.setText("")
            }
            R.id.linear_gd -> {

            }
            R.id.linear_sj ->{

            }
        }
    }
    //生成提交后的提示框，可前往作品库
    private fun ISWalletZX(){
        // The dialog is non-cancelable, so the back key does nothing and the user must pick a
        // button. Both buttons dismiss it and finish this activity; text_ok opens WorksLibrary
        // first.
        val builder = AlertDialog.Builder(this@Painting)
        val dialog2 = builder.create()
        dialog2.show()
        dialog2.setCancelable(false)
        val view = View.inflate(this@Painting, R.layout.shengcheng_dialog, null)
        dialog2.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog2.setContentView(view)
        // Clearing these two flags lets the custom content take focus and use the input method.
        // The soft input starts hidden and resizes the window when shown.
        dialog2.window!!.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        dialog2.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        val text_qx = view.findViewById<TextView>(R.id.text_qx)
        val text_ok = view.findViewById<TextView>(R.id.text_ok)
        text_qx.setOnClickListener {
            dialog2.dismiss()
            finish()
        }

        text_ok.setOnClickListener {
            dialog2.dismiss()
            startActivity(Intent(this@Painting,WorksLibrary::class.java))
            finish()
        }
    }
    /**
     * 相册选取回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick with request code 888 and non-null data is handled. A cancelled
        // picker leaves base64Image and the placeholder unchanged.
        if (requestCode == 888 && resultCode == RESULT_OK && data != null) {
            val imageUri = data.data!!
            // Encoding runs before the preview swap, so base64Image already holds the photo by the
            // time the linear_add placeholder is hidden.
            convertImageToBase64(imageUri)
            linear_add.visibility = View.GONE
            imag_zp.visibility = View.VISIBLE
            imag_zp.setImageURI(imageUri)
        }
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks, then encodes it. Base64.DEFAULT
     * inserts line breaks into the output. On IOException the previous base64Image is kept.
     */
    private fun convertImageToBase64(imageUri: Uri) {
        try {
            val inputStream: InputStream? = contentResolver.openInputStream(imageUri)
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var bytesRead: Int

            // read returns a byte count, or -1 at the end. Each pass writes only bytesRead bytes,
            // so a short final read adds no leftover buffer data.
            while (inputStream?.read(buffer).also { bytesRead = it!! } != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }

            val imageBytes = byteArrayOutputStream.toByteArray()
            base64Image = Base64.encodeToString(imageBytes, Base64.DEFAULT)
            println("打印图片字符$base64Image")
            inputStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    /**
     * 生成图片
     */
    private fun rightDatelist(){
        // This method does not close the loading dialog it opens. On success the handler hides it
        // only after the follow-up getMyPoints result (code 3), and on other outcomes when it
        // receives 2 or 88.
        DialogUtils.showLoadingDialog(this@Painting)
        val url = NetConst.POSTAITASK
        println("===>>AI绘画url：$url")
        val json = JSONObject()
        try {
            json.put("token",SpUtil.get("token",""))
            json.put("prompt",edit_text.text.toString())
            json.put("size",sizecc)
            json.put("priority",priority)
            // Token, prompt, size and priority are common to both modes. Type "1" adds style; any
            // other type adds change_degree and the Base64 image.
            if (type == "1"){
                json.put("style",style)
            }else{
                json.put("change_degree",change_degree)
                json.put("image",base64Image)
            }
        }catch (e: JSONException) {
            e.printStackTrace()
        }
        val methodParams = json.toString()
        // 打印参数时不输出 token
        val logJson = JSONObject(methodParams)
        logJson.remove("token")
        println("===>>AI绘画参数：$logJson")
        val instance = Okhttp3Utils.getInstance()
        // The callback hands results to handler through the shared message field and a Message, so
        // views are updated only in handleMessage.
        instance.doPostJson(url, methodParams,object : MyNetCall {
            @Throws(IOException::class)
            override fun success(call: Call?, response: Response) {
                // The body is unescaped before parsing. A code "0" reply triggers the user info
                // refresh through what = 1, "10006" goes to what = 88, and any other code carries
                // its msg to what = 2.
                val str = StringEscapeUtils.unescapeJava(response.body!!.string())
                try {
                    println("===>>AI绘画返回：$str")
                    val jsonObject = JSONObject(str)
                    if (jsonObject.getString("code") == "0") {
                        val mag = Message()
                        mag.what = 1
                        handler.sendMessage(mag)
                    } else if (jsonObject.getString("code") == "10006") {
                        val mag = Message()
                        mag.what = 88
                        handler.sendMessage(mag)
                    } else {
                        message = jsonObject.getString("msg")
                        val mag = Message()
                        mag.what = 2
                        handler.sendMessage(mag)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                    message = "数据异常，请稍后重试"
                    handler.sendMessage(Message().apply { what = 2 })
                }
            }

            // Transport failures end in what = 2 as well, which closes the loading dialog.
            override fun failed(call: Call?, e: IOException?) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }
        })
    }
    /**
     * 获取个人信息
     */
    private fun getMyPoints(){
        // The token travels as a query parameter; the log line below prints only the base URL, so
        // the token stays out of the log.
        val url = NetConst.GETUSERINFO + "?token=" + SpUtil.get("token", "")
        println("====>>获取个人信息url:${NetConst.GETUSERINFO}")
        val instance = Okhttp3Utils.getInstance()
        instance.postDataAsynToNet(url,object : MyNetCall{
            @Throws(IOException::class)
            override fun success(call: Call?, response: Response) {
                val str = StringEscapeUtils.unescapeJava(response.body!!.string())
                println("===>>获取个人信息返回参数：$str")
                try {
                    val jsonObject = JSONObject(str)
                    if (jsonObject.getString("code") == "0") {
                        // userinfo sits inside the data object, which is itself parsed from a
                        // string. The parsed MyUserInfo is stored in bean before what = 3 is sent,
                        // so the handler can read it.
                        val jsonObject1 = JSONObject(jsonObject.getString("data"))
                        bean = JsonUtil.parseJsonToBean(jsonObject1.getString("userinfo"), MyUserInfo::class.java)!!
                        val mag = Message()
                        mag.what = 3
                        handler.sendMessage(mag)
                    } else if (jsonObject.getString("code") == "10006") {
                        val mag = Message()
                        mag.what = 88
                        handler.sendMessage(mag)
                    } else {
                        message = jsonObject.getString("msg")
                        val mag = Message()
                        mag.what = 2
                        handler.sendMessage(mag)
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
     * Handler() binds to the looper of the thread that constructs the activity, which is the main
     * thread, so handleMessage can update views for results sent from network callbacks.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 88 only hides the loading dialog and calls MyApplication.init(); no toast is
                // shown.
                88 -> {
                    DialogUtils.hideLoadingDialog();
                    MyApplication.init()
                }
                // 1 keeps the loading dialog up and starts getMyPoints, so the completion dialog
                // appears only after the balance is refreshed, or a toast if that request fails.
                1 -> {
                    getMyPoints()
                }
                2 ->{
                    DialogUtils.hideLoadingDialog();
                    ToastUtils.showToast(message)
                }
                3 ->{
                    // Writes the new balance under "tokens", the key initView reads, so the next
                    // opening of this screen starts from it.
                    SpUtil.put("tokens",bean.tokens)
                    DialogUtils.hideLoadingDialog();
                    text_syjf.setText(bean.tokens)
                    ISWalletZX()
                }
            }
        }
    }
}
