package com.quaratra.hbdigital.ui.activity

import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.ui.activity.base.BaseActivity

/**
 * 协议页面: shows the "title" extra and loads the "url" extra (user, privacy or member agreement).
 */
class WebViewActivity : BaseActivity() {
    private lateinit var imag_fh: ImageView
    private lateinit var text_title: TextView
    private lateinit var webview: WebView

    override fun getContentViewId(): Int {
        return R.layout.webviewactivity
    }

    override fun initView(savedInstanceState: Bundle?) {
        imag_fh = findViewById(R.id.imag_fh)
        text_title = findViewById(R.id.text_title)
        text_title.text = intent.getStringExtra("title") ?: ""
        webview = findViewById(R.id.webview)
        // Links inside the page open in this WebView rather than in a browser.
        webview.webViewClient = WebViewClient()
        webview.loadUrl(intent.getStringExtra("url") ?: "")
        imag_fh.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.imag_fh -> {
                finish()
            }
        }
    }
}
