/*
 * Builds an untitled dialog with a transparent window background from a version bean, fills in its
 * version name and description, and shows it at once. Button clicks go to the listener set through
 * buttonClickEvent, which is read at click time, so it may be set before or after initDialog; with
 * no listener, clicks do nothing. Dismiss closes the dialog only when it is showing.
 */
package com.quaratra.hbdigital.utils;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.quaratra.hbdigital.R;
import com.quaratra.hbdigital.javabean.VersionUpgradeBean;

/**
 * New-version dialog: version, release notes, confirm and cancel. It shows itself in initDialog;
 * the buttons only report to the DialogButtonClick, which decides when to Dismiss().
 */
public class UpdateappUtilDialog {
    /**
     * Replaced on every initDialog call, so Dismiss reaches only the latest dialog.
     */
    private Dialog dialog;
    private DialogButtonClick buttonClick;

    public void initDialog(Activity activity, VersionUpgradeBean bean) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.fragment_update_app);
        if (dialog.getWindow() != null) {
            // The transparent background lets the layout's own shape show instead of the default
            // dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        TextView textvs = dialog.findViewById(R.id.textvs);
        TextView tv_desc = dialog.findViewById(R.id.tv_desc);
        TextView tv_ok = dialog.findViewById(R.id.tv_ok);
        TextView tv_cancel = dialog.findViewById(R.id.tv_cancel);
        // For example, version_name 1.1.0 shows as 发现新版本 V1.1.0.
        textvs.setText("发现新版本 V" + bean.version_name);
        tv_desc.setText(bean.content);
        dialog.setCanceledOnTouchOutside(false);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClick != null) {
                    buttonClick.cilckComfirmButton(v);
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (buttonClick != null) {
                    buttonClick.cilckCancleButton(v);
                }
            }
        });
        dialog.show();
    }

    public void buttonClickEvent(DialogButtonClick buttonClick) {
        this.buttonClick = buttonClick;
    }

    public void Dismiss() {
        // Does nothing before initDialog or once the dialog is already closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface DialogButtonClick {
        void cilckComfirmButton(View view);

        void cilckCancleButton(View view);
    }
}
