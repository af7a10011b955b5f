/*
 * Settings screen whose three rows open about-us, log out, or start account deregistration. Both
 * account actions go through showDialog, which runs the passed lambda only when the user confirms.
 * deregister posts the token to the server. Its OkHttp callback stores the text in message and
 * sends a code to handler, which runs on the main thread to hide the loading dialog, clear the
 * token on success and close the screen.
 */
package com.quaratra.hbdigital.ui.activity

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
import android.widget.RelativeLayout
import android.widget.TextView
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.app.MyApplication
import com.quaratra.hbdigital.net.NetConst
import com.quaratra.hbdigital.net.Okhttp3Utils
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.DialogUtils
import com.quaratra.hbdigital.utils.SpUtil
import com.quaratra.hbdigital.utils.ToastUtils
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.apache.commons.lang3.StringEscapeUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 设置: about us, log out and deregister. Logging out only clears the stored token; deregistering
 * first removes the account on the server (NetConst.ZHUXIAO).
 */
class SetFocus : BaseActivity() {
    private lateinit var imag_fh: ImageView
    private lateinit var text_title: TextView
    private lateinit var relative_gymy: RelativeLayout
    private lateinit var relative_backhome: RelativeLayout
    private lateinit var relative_offzh: RelativeLayout
    /**
     * Set on OkHttp's thread just before the handler message that reads it.
     */
    private lateinit var message: String

    override fun getContentViewId(): Int {
        return R.layout.setfocus
    }

    override fun initView(savedInstanceState: Bundle?) {
        imag_fh = findViewById(R.id.imag_fh)
        text_title = findViewById(R.id.text_title)
        text_title.text = "设置"
        relative_gymy = findViewById(R.id.relative_gymy)
        relative_backhome = findViewById(R.id.relative_backhome)
        relative_offzh = findViewById(R.id.relative_offzh)
        imag_fh.setOnClickListener(this)
        relative_gymy.setOnClickListener(this)
        relative_backhome.setOnClickListener(this)
        relative_offzh.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imag_fh -> {
                finish()
            }
            R.id.relative_gymy -> {
                startActivity(Intent(this, AboutUs::class.java))
            }
            R.id.relative_backhome -> {
                // Logout needs only the confirmation and sends nothing to the server.
                showDialog(R.layout.tuichu_dialog) {
                    SpUtil.put("token", "")
                    finish()
                }
            }
            R.id.relative_offzh -> {
                showDialog(R.layout.zhuxiao_dialog) {
                    // The token stays stored until the server confirms (handler code 1), so a
                    // failed request leaves the user logged in.
                    deregister()
                }
            }
        }
    }

    /**
     * Confirmation dialog (tuichu_dialog / zhuxiao_dialog): text_qx only closes it, text_ok closes
     * it and runs onOk.
     */
    private fun showDialog(layout: Int, onOk: () -> Unit) {
        val ad = AlertDialog.Builder(this@SetFocus).create()
        // show() comes before setContentView because AlertDialog installs its own layout when
        // first shown, which would otherwise replace the inflated view.
        ad.show()
        // Not cancelable, so back and outside touches do nothing; only the two buttons close it.
        ad.setCancelable(false)
        val v = View.inflate(this@SetFocus, layout, null)
        val window = ad.window
        // The window exists once the dialog is shown; the transparent background removes the
        // default dialog frame around the inflated layout.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        ad.setContentView(v)
        // AlertDialog sets these flags when its own content has no text field, which keeps later
        // views from taking focus and the soft keyboard; clearing them lets the inflated layout
        // take input.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
        window.setSoftInputMode(
            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
        )
        val text_qx: TextView = v.findViewById(R.id.text_qx)
        val text_ok: TextView = v.findViewById(R.id.text_ok)
        text_qx.setOnClickListener { ad.dismiss() }
        text_ok.setOnClickListener {
            // The dialog is dismissed first, so the confirmation is gone before onOk opens the
            // loading dialog or finishes the screen.
            ad.dismiss()
            onOk()
        }
    }

    /**
     * Codes: 1 the account is removed (message holds the text to show), 2 server error text in
     * message, 88 token expired.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                1 -> {
                    DialogUtils.hideLoadingDialog()
                    // The token is cleared only here, after the server confirms; codes 2 and 88
                    // keep it.
                    SpUtil.put("token", "")
                    ToastUtils.showToast(message)
                    finish()
                }
                2 -> {
                    DialogUtils.hideLoadingDialog()
                    ToastUtils.showToast(message)
                }
                88 -> {
                    DialogUtils.hideLoadingDialog()
                    // Server code 10006 lands here and is handed to MyApplication.init() rather
                    // than shown as a toast.
                    MyApplication.init()
                }
            }
        }
    }

    // 注销账号
    private fun deregister() {
        DialogUtils.showLoadingDialog(this@SetFocus)
        val url: String = NetConst.ZHUXIAO
        println("===>>注销账号url：$url")
        val jsonObject = JSONObject()
        try {
            // The account to remove is identified only by the stored token; an empty string is
            // sent when none is stored.
            jsonObject.put("token", SpUtil.get("token", ""))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        Okhttp3Utils.getInstance().doPostJson(url, jsonObject.toString(), object : Okhttp3Utils.MyNetCall {
            override fun success(call: Call?, response: Response) {
                val param = StringEscapeUtils.unescapeJava(response.body!!.string())
                println("===>>注销账号返回：$param")
                try {
                    val labobj = JSONObject(param)
                    // getString returns the code as text even when the JSON holds a number. A
                    // reply without a code ends in the catch and posts nothing.
                    if (labobj.getString("code") == "0") {
                        message = labobj.optString("msg").ifEmpty { "注销成功" }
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
                // Network failures reuse code 2 with a fixed text.
                message = "网络异常，请稍后重试"
                handler.sendMessage(Message().apply {
                    what = 2
                })
            }
        })
    }
}
