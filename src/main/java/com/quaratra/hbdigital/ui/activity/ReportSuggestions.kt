/*
 * Collects a report text and picked pictures, then sends them to the server as one JSON request.
 * Each pick is inserted into list, which is handed to ComplaintsAdapter, and every change to list
 * is followed by adapter.update(). On submit, the pictures are read and Base64-encoded, then sent
 * with the token and text through Okhttp3Utils. The reply code is turned into a handler message,
 * because the callback runs on OkHttp's thread while toasts, the loading dialog and finish() need
 * the main thread.
 */
package com.quaratra.hbdigital.ui.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.adapter.ComplaintsAdapter
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.eventbus.MessageEventBus
import com.quaratra.hbdigital.javabean.ComplaintsBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils
import de.greenrobot.event.EventBus
import de.greenrobot.event.Subscribe
import de.greenrobot.event.ThreadMode
import java.io.ByteArrayOutputStream
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 举报建议: a text and up to MAX_PICTURES pictures. The picture grid is a ComplaintsAdapter whose
 * entry with an empty url is the "add picture" slot; tapping it posts MessageEventBus("1"), on
 * which this screen opens the gallery.
 */
class ReportSuggestions : BaseActivity() {
    private lateinit var imag_fh: ImageView
    private lateinit var text_title: TextView
    private lateinit var edit_content: EditText
    private lateinit var recyclerView: RecyclerView
    private lateinit var text_sczp: TextView
    private lateinit var list: MutableList<ComplaintsBean>
    private lateinit var adapter: ComplaintsAdapter
    /**
     * Written by the network callback just before it sends the handler message that shows it;
     * codes 1 and 2 read it, 88 does not.
     */
    private lateinit var message: String

    /**
     * Counts pictures only, not the empty add slot; onActivityResult removes the slot once this
     * many are in the list.
     */
    private val MAX_PICTURES = 3

    override fun getContentViewId(): Int {
        return R.layout.reportsuggestions
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registered here so getmessage receives the add-picture event; onDestroy unregisters it.
        EventBus.getDefault().register(this)
        imag_fh = findViewById(R.id.imag_fh)
        text_title = findViewById(R.id.text_title)
        text_title.text = "举报建议"
        edit_content = findViewById(R.id.edit_content)
        recyclerView = findViewById(R.id.recyclerView)
        text_sczp = findViewById(R.id.text_sczp)
        list = ArrayList()
        // The empty entry is the "add picture" slot.
        val bean = ComplaintsBean()
        bean.url = ""
        list.add(bean)
        // Three columns, so three pictures, or two plus the add slot, fit on one row.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        adapter = ComplaintsAdapter(list, this)
        recyclerView.adapter = adapter
        imag_fh.setOnClickListener(this)
        text_sczp.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Posted by the "add picture" slot of ComplaintsAdapter.
     */
    @Subscribe(threadMode = ThreadMode.PostThread)
    fun getmessage(messageEvent: MessageEventBus) {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // 888 is the request code that onActivityResult matches; a cancelled pick or a result
        // without data adds nothing.
        startActivityForResult(intent, 888)
    }

    /**
     * 相册选取回调: the picture goes in before the add slot; at MAX_PICTURES the slot goes away
     * (ComplaintsAdapter puts it back when a picture is deleted).
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val imageUri = data?.data
        if (requestCode == 888 && resultCode == RESULT_OK && imageUri != null) {
            val bean = ComplaintsBean()
            bean.url = imageUri.toString()
            // Starting at the end means the picture is appended when there is no empty entry;
            // otherwise the loop leaves slot at the last empty entry. Example: [A, ""] gives slot
            // 1, so B lands before the slot as [A, B, ""]; a third pick gives [A, B, C, ""], the
            // count reaches 3 and the slot is removed.
            var slot = list.size
            for (i in 0 until list.size) {
                if (list[i].url == "") {
                    slot = i
                }
            }
            list.add(slot, bean)
            if (list.count { it.url != "" } >= MAX_PICTURES) {
                list.removeAll { it.url == "" }
            }
            adapter.update()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imag_fh -> {
                finish()
            }
            R.id.text_sczp -> {
                if (edit_content.text.toString().trim().isEmpty()) {
                    ToastUtils.showToast("请输入举报内容")
                } else {
                    rightDatelist()
                }
            }
        }
    }

    /**
     * Reads a picked picture and encodes it; null if it cannot be read.
     */
    private fun convertImageToBase64(imageUri: Uri): String? {
        try {
            // A provider that returns no stream yields null, the same result as a read error.
            val inputStream = contentResolver.openInputStream(imageUri) ?: return null
            val byteArrayOutputStream = ByteArrayOutputStream()
            val buffer = ByteArray(1024)
            var bytesRead: Int
            // Reads the whole picture into memory in 1 KB chunks; the encoded text is about four
            // thirds of the picture's size.
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                byteArrayOutputStream.write(buffer, 0, bytesRead)
            }
            inputStream.close()
            // NO_WRAP keeps the Base64 text free of line breaks inside the JSON string.
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.NO_WRAP)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Codes: 1 the report is stored (message holds the text to show), 2 server error text in
     * message, 88 token expired.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message)
                    finish()
                }
                2 -> {
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message)
                }
                88 -> {
                    DialogUtils.hideLoadingDialog()
                    // The expired-token case goes to MyApplication.init() instead of showing
                    // message.
                    MyApplication.init()
                }
            }
        }
    }

    // 提交举报
    private fun rightDatelist() {
        DialogUtils.showLoadingDialog(this@ReportSuggestions)
        val url: String = NetConst.POSTJUBAO
        println("===>>举报建议url：$url")
        // Only real pictures are encoded, and each one is read here, before the request is queued.
        // The add slot and any picture that cannot be read are skipped, so images may hold fewer
        // entries than the grid shows.
        val images = JSONArray()
        for (bean in list) {
            if (bean.url != "") {
                val image = convertImageToBase64(Uri.parse(bean.url))
                if (image != null) {
                    images.put(image)
                }
            }
        }
        val jsonObject = JSONObject()
        try {
            // An empty string is sent when no token is stored.
            jsonObject.put("token", SpUtil.get("token", ""))
            jsonObject.put("content", edit_content.text.toString())
            jsonObject.put("images", images)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Okhttp3Utils.getInstance().doPostJson(url, jsonObject.toString(), object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                val param = StringEscapeUtils.unescapeJava(response.body!!.string())
                println("===>>举报建议返回：$param")
                try {
                    val labobj = JSONObject(param)
                    // getString returns the code as text even when the JSON holds a number, so 0
                    // and "0" both match. A reply without a code ends in the catch and posts no
                    // message.
                    if (labobj.getString("code") == "0") {
                        // An empty or missing msg falls back to a default success text.
                        message = labobj.optString("msg").ifEmpty { "提交成功" }
                        handler.sendMessage(Message().apply {
                            what = 1
                        })
                    } else if (labobj.getString("code") == "10006") {
                        handler.sendMessage(Message().apply {
                            what = 88
                        })
                    } else {
                        message = labobj.optString("msg")
                        handler.sendMessage(Message().apply {
                            what = 2
                        })
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun failed(call: Call?, e: IOException?) {
                // Connection failures reuse code 2 with a fixed network-error text.
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply {
                    what = 2
                })
            }
        })
    }
}
