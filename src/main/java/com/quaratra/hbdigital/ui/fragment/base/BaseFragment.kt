package com.quaratra.hbdigital.ui.fragment.base

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.quaratra.hbdigital.utils.AnimDrawableAlertDialog
import com.quaratra.hbdigital.utils.ToastUtils

public abstract class BaseFragment : Fragment(), IBaseView {
    protected var rootView: View? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The view is inflated once and reused when the fragment's view is created again. A view
        // can have only one parent, so it is detached from its old parent first, if it still has one.
        if (rootView != null) {
            (rootView?.parent as? ViewGroup)?.removeView(rootView)
        } else {
            rootView = inflater.inflate(getContentViewId(), container, false)
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // On reuse this runs again on the same rootView, so initView must tolerate repeated calls.
        initView(savedInstanceState)
    }

    override fun showToast(message: String?) {
        ToastUtils.showToast(message.toString())
    }

    private var dialog: AnimDrawableAlertDialog? = null
    override fun showLoading() {
        // One dialog per fragment, created on first use and reused after that.
        if (dialog == null) dialog = AnimDrawableAlertDialog(context)
        if (!dialog!!.isShowing) dialog!!.show()
    }

    override fun showLoading(msg: String?) {
        if (dialog == null) dialog = AnimDrawableAlertDialog(context)
        // Nothing is shown when msg is null or empty. The text is set after show().
        if (!dialog!!.isShowing && !TextUtils.isEmpty(msg)) {
            dialog!!.show()
            dialog!!.text(msg)
        }
    }

    override fun hideLoading() {
        // Errors from dismiss are ignored. With no dialog, or one not showing, this does nothing.
        try {
            if (dialog != null) {
                if (dialog!!.isShowing) dialog!!.dismiss()
            }
        } catch (e: java.lang.Exception) {
        }
    }
}
