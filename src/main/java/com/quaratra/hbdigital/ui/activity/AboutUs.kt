/*
 * Shows the About screen with the installed version and entries that open the user and privacy
 * agreements in WebViewActivity, plus a contact action and a version check. The version check
 * posts to the version endpoint and parses the nested reply into an AboutUsBean inside the network
 * callback. It then reports the outcome through handler by message code. On code 1, the bean is
 * copied into a VersionUpgradeBean, and VersionData compares version codes to decide whether to
 * offer an update dialog that downloads the new package.
 */
package com.quaratra.hbdigital.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.javabean.AboutUsBean
import com.quaratra.hbdigital.javabean.VersionUpgradeBean
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.DownloadAppUtils
import com.quaratra.hbdigital.utils.FileUtils
import com.quaratra.hbdigital.utils.JsonUtil
import com.quaratra.hbdigital.utils.ToastUtils
import com.quaratra.hbdigital.utils.UpdateappUtilDialog
import com.quaratra.hbdigital.utils.WeChatPayInstance
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

class AboutUs : BaseActivity() {
    private lateinit var imag_fh: ImageView
    private lateinit var relative_yhxy: RelativeLayout
    private lateinit var relative_ysxy: RelativeLayout
    private lateinit var relative_lxwm: RelativeLayout
    private lateinit var relative_bb: RelativeLayout
    private lateinit var text_title: TextView
    private lateinit var text_bb: TextView
    private lateinit var text_size: TextView
    /**
     * Holds the error text for message code 2. Each path in getVersion that sends code 2 assigns
     * it first, so the toast reads a value set by that request.
     */
    private lateinit var message: String
    /**
     * Filled in the network callback before code 1 is sent, then read by the handler to build
     * versionbean.
     */
    private lateinit var bean: AboutUsBean
    private lateinit var versionbean: VersionUpgradeBean

    override fun getContentViewId(): Int {
        return R.layout.aboutus
    }

    /**
     * Both version labels read MyApplication.versionname, which the application's onCreate has
     * already set. Every clickable view is routed to this activity's onClick.
     */
    override fun initView(savedInstanceState: Bundle?) {
        imag_fh = findViewById(R.id.imag_fh)
        text_title = findViewById(R.id.text_title)
        text_title.text = "关于我们"
        text_bb = findViewById(R.id.text_bb)
        text_bb.text = "当前版本:${MyApplication.versionname}"
        relative_bb = findViewById(R.id.relative_bb)
        text_size = findViewById(R.id.text_size)
        text_size.text = "V${MyApplication.versionname}"
        relative_yhxy = findViewById(R.id.relative_yhxy)
        relative_ysxy = findViewById(R.id.relative_ysxy)
        relative_lxwm = findViewById(R.id.relative_lxwm)
        imag_fh.setOnClickListener(this)
        relative_lxwm.setOnClickListener(this)
        relative_ysxy.setOnClickListener(this)
        relative_yhxy.setOnClickListener(this)
        relative_bb.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imag_fh -> {
                finish()
            }
            R.id.relative_lxwm -> {
                WeChatPayInstance.getInstance().istz(this)
            }
            R.id.relative_ysxy -> {
                startActivity(
                    Intent(this, WebViewActivity::class.java)
                        .putExtra("title", "隐私协议")
                        .putExtra("url", NetConst.YSXY)
                )
            }
            R.id.relative_yhxy -> {
                startActivity(
                    Intent(this, WebViewActivity::class.java)
                        .putExtra("title", "用户协议")
                        .putExtra("url", NetConst.YHXY)
                )
            }
            // Starts the network check. The loading dialog it shows is hidden by whichever handler
            // code arrives.
            R.id.relative_bb -> {
                getVersion()
            }
        }
    }

    /**
     * Network results arrive here as message codes: 1 update info parsed, 2 error text (server,
     * network or data) in message, 88 token expired.
     */
    var handler: Handler = object : Handler() {
        // The no-argument Handler binds to the Looper of the thread that constructs the activity,
        // so handleMessage runs on the main thread whichever thread the network callback uses.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    // The fixed id 1 and is_must_update "0" mark the update as optional.
                    // version_code comes from the server's versionnum, which VersionData compares
                    // with the installed code.
                    versionbean = VersionUpgradeBean()
                    versionbean.id = 1
                    versionbean.version_name = bean.version
                    versionbean.version_code = bean.versionnum
                    versionbean.content = bean.changeLog
                    versionbean.is_must_update = "0"
                    versionbean.file_url = bean.download
                    DialogUtils.hideLoadingDialog()
                    VersionData()
                }
                2 -> {
                    ToastUtils.showToast(message)
                    DialogUtils.hideLoadingDialog()
                }
                88 -> {
                    DialogUtils.hideLoadingDialog()
                    // Clears the stored token and, unless another expiry was handled within the
                    // last second, opens the login screen.
                    MyApplication.init()
                }
            }
        }
    }

    private fun getVersion() {
        DialogUtils.showLoadingDialog(this)
        val url: String = NetConst.GETVERSION
        println("====>>获取版本url:$url")
        // The reply body is read once, and Java escape sequences are undone before parsing. data
        // and appInfo are themselves JSON strings, so each level is parsed again from getString.
        Okhttp3Utils.getInstance().postDataAsynToNet(url, object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                var json: String? = response.body!!.string()
                json = StringEscapeUtils.unescapeJava(json)
                println("===>>获取版本返回：${json}")
                try {
                    val jsonObject = JSONObject(json)
                    // Code "0" means success, "10006" means the token expired, and any other code
                    // shows the server's msg text.
                    if (jsonObject.getString("code") == "0") {
                        val data = JSONObject(jsonObject.getString("data"))
                        val appInfo = JSONObject(data.getString("appInfo"))
                        bean =
                            JsonUtil.parseJsonToBean(appInfo.getString("androidApp"), AboutUsBean::class.java)
                        val message = Message()
                        message.what = 1
                        handler.sendMessage(message)
                    } else if (jsonObject.getString("code") == "10006") {
                        val message = Message()
                        message.what = 88
                        handler.sendMessage(message)
                    } else {
                        // This assignment comes before the local val message below, so it sets the
                        // String field. From the next line on, the name message refers to the
                        // Message object.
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

            // Transport failures skip parsing and go straight to the code 2 toast.
            override fun failed(call: Call?, e: IOException?) {
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply { what = 2 })
            }
        })
    }

    /**
     * 版本对话框
     */
    fun VersionData() {
        // Reads the lateinit field, so this throws if called before message 1 has filled it.
        // Only a strictly greater server version_code offers an update; equal or lower shows the
        // up-to-date toast.
        if (versionbean.version_code > MyApplication.getVersionCode(this)) {
            // For example, a server versionnum of 12 against an installed code of 11 opens this
            // dialog, while 11 against 11 falls through to the toast.
            val dialog = UpdateappUtilDialog()
            dialog.initDialog(this, versionbean)
            dialog.buttonClickEvent(object : UpdateappUtilDialog.DialogButtonClick {
                override fun cilckComfirmButton(view: View?) {
                    dialog.Dismiss()
                    // Without write permission, only the permission request with code 123 is made,
                    // and no download starts in this branch.
                    if (ContextCompat.checkSelfPermission(
                            this@AboutUs,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this@AboutUs, arrayOf(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), 123
                        )
                    } else {
                        // The download runs only if the target directory exists or can be created.
                        // Otherwise the confirm click ends with no message shown.
                        if (FileUtils.createOrExistsDir(NetConst.baseFileName)) {
                            DownloadAppUtils(this@AboutUs, versionbean.file_url, versionbean)
                                .checkUpdateInfo()
                        }
                    }
                }

                override fun cilckCancleButton(view: View?) {
                    dialog.Dismiss()
                }
            })
        } else {
            ToastUtils.showToast("已是最新版本")
        }
    }
}
