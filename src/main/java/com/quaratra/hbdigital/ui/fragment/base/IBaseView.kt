/*
 * The contract a screen base class fills: give a layout id, set up views, show toasts and a
 * loading indicator, and handle clicks.
 */
package com.quaratra.hbdigital.ui.fragment.base

import android.os.Bundle
import android.view.View

interface IBaseView : View.OnClickListener {

    // 加载布局
    fun getContentViewId() : Int

    // 初始化控件
    fun initView(savedInstanceState : Bundle?)

    // 显示吐司
    fun showToast(message : String?)

    // 显示加载
    fun showLoading()

    // 显示加载
    fun showLoading(message : String?)


    // 隐藏加载
    fun hideLoading()

}
