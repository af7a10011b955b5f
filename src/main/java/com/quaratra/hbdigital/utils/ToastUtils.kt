/*
 * Shows a toast centred on screen that uses a custom layout, with the message placed in its text
 * view. The application context is used throughout, so no caller context is needed.
 */
package com.quaratra.hbdigital.utils

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast
import com.quaratra.hbdigital.R
import com.quaratra.hbdigital.app.MyApplication

class ToastUtils {
    companion object {
        @JvmStatic
        fun showToast(meagess: String) {
            val mInflater = (MyApplication.context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater?)!!
            val view: View = mInflater.inflate(R.layout.my_toast_show_view, null)
            val toast = Toast(MyApplication.context)
            // The message is set on the inflated layout's TextView after it becomes the toast's
            // view.
            toast.view = view
            val tvText = view.findViewById<TextView>(R.id.textItem)
            tvText.text = meagess
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
