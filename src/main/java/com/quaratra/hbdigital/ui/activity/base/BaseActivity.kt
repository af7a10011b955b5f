/*
 * Base activity that lays content out behind a transparent status bar, sets the layout id a
 * subclass returns, then calls the subclass's initView. It implements the toast and loading parts
 * of IBaseView, and all loading calls share one dialog.
 */
package com.quaratra.hbdigital.ui.activity.base

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.quaratra.hbdigital.ui.fragment.base.IBaseView
import com.quaratra.hbdigital.utils.AnimDrawableAlertDialog
import com.quaratra.hbdigital.utils.ToastUtils

/**
 * Activity 基类
 */

abstract class BaseActivity : Activity(), IBaseView {

    /**
     * Created on first use, so an activity that never shows loading never builds the dialog.
     */
    private val dialog by lazy { AnimDrawableAlertDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val decorView = window.decorView
        // 布局延伸到状态栏下方
        var option: Int = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = option
        // 设置状态栏颜色透明
        window.statusBarColor = Color.parseColor("#00000000")
        // 设置当前页面的UI界面
        setContentView(getContentViewId())
        // Runs after setContentView, so initView can already find views in the layout.
        initView(savedInstanceState)


    }

    override fun showToast(message: String?) {
        ToastUtils.showToast("$message")
    }

    override fun showLoading() {
         if (!dialog.isShowing) {
             dialog.show();
         }
    }

    override fun showLoading(message: String?) {
        // A null or empty message shows nothing at all, not even a dialog without text.
        if (!dialog.isShowing && !TextUtils.isEmpty(message)) {
            dialog.show()
            dialog.text(message)
        }
    }

    override fun hideLoading() {
        try {
            if (dialog.isShowing) {
                dialog.dismiss()
            }
        } catch ( e: Exception) {
        }
    }
}
