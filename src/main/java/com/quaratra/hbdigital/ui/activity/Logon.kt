/*
 * Runs the login screen: it binds the views, then checks for the phone-state permission and, once
 * it is granted, reads the device's line number to fill text_phone. When no number can be read, a
 * countdown opens PhoneLogon after three seconds. The clicks finish the screen, retry the
 * permission check, start gotoWeChatAppLogin on the WeChatPayInstance singleton, or open
 * PhoneLogon directly. The permission callback uses a shared request code so that a grant resumes
 * the same getPhoneNumber path.
 */
package com.quaratra.hbdigital.ui.activity

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.ui.activity.base.BaseActivity
import com.quaratra.hbdigital.utils.WeChatPayInstance

class Logon: BaseActivity(),View.OnClickListener{
    override fun getContentViewId(): Int{
        return R.layout.logon
    }
    private lateinit var text_phone:TextView
    private lateinit var imag_fh:ImageView
    private lateinit var linear_yzm:LinearLayout
    private lateinit var text_sczp:TextView
    private lateinit var linear_wxdl:LinearLayout
    private var countdown: CountDownTimer? = null
    override fun initView(savedInstanceState: Bundle?) {
        text_phone=findViewById(R.id.text_phone)
        imag_fh=findViewById(R.id.imag_fh)
        linear_yzm=findViewById(R.id.linear_yzm)
        text_sczp=findViewById(R.id.text_sczp)
        linear_wxdl=findViewById(R.id.linear_wxdl)
        imag_fh.setOnClickListener(this)
        linear_wxdl.setOnClickListener(this)
        text_sczp.setOnClickListener(this)
        linear_yzm.setOnClickListener(this)

        // This check must run after the findViewById calls, because getPhoneNumber writes
        // text_phone and the lateinit field would throw if it were still unset.
        checkPhoneStatePermission()
    }

    override fun onClick(v: View?){
        // v is nullable, so a null view or an unmatched id falls through with no action; text_sczp
        // re-runs the check, which lets a denied request be tried again.
        when(v?.id){
            R.id.imag_fh -> finish()
            R.id.text_sczp -> checkPhoneStatePermission()
            R.id.linear_wxdl -> WeChatPayInstance.getInstance().gotoWeChatAppLogin(this)
            R.id.linear_yzm -> startActivity(Intent(this, PhoneLogon::class.java))
        }
    }


    /**
     * requestPermissions and onRequestPermissionsResult must use the same code, or a grant would
     * never reach getPhoneNumber.
     */
    private val MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 123

    private fun checkPhoneStatePermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(android.Manifest.permission.READ_PHONE_STATE),
                MY_PERMISSIONS_REQUEST_READ_PHONE_STATE
            )
        } else {
            getPhoneNumber()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == MY_PERMISSIONS_REQUEST_READ_PHONE_STATE) {
            // grantResults can be empty if the request is interrupted, and only index 0 is checked
            // because exactly one permission was requested.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPhoneNumber()
            } else {
                Toast.makeText(this, "需要电话权限以获取手机号", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun getPhoneNumber() {
        val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val phoneNumber = telephonyManager.line1Number

        // A null number and an empty number are treated alike and both lead to the delayed switch
        // to PhoneLogon.
        if (phoneNumber.isNullOrEmpty()) {
            Toast.makeText(this, "无法获取手机号，验证码登录", Toast.LENGTH_SHORT).show()
            // 3秒后跳转
            startCountdown(3000)
        } else {
            Toast.makeText(this, "检测到手机号: $phoneNumber", Toast.LENGTH_SHORT).show()
            text_phone.text = phoneNumber
        }
    }

    private fun startCountdown(duration: Long) {
        // Ticks are ignored; only onFinish matters, so a 3000 ms duration opens PhoneLogon once
        // after three seconds. A new start cancels an earlier countdown, and onDestroy cancels a
        // pending one.
        countdown?.cancel()
        countdown = object : CountDownTimer(duration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // Logon is not finished here, so pressing back from PhoneLogon returns to this
                // screen.
                startActivity(Intent(this@Logon, PhoneLogon::class.java))
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        countdown?.cancel()
    }
}
