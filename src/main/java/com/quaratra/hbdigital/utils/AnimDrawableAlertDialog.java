/*
 * A title-less loading dialog with a transparent window; DialogUtils creates, shows and dismisses
 * it, and text() replaces the line under the spinner.
 */
package com.quaratra.hbdigital.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.quaratra.hbdigital.R;

/**
 * Loading dialog: a spinner with a line of text under it.
 */
public class AnimDrawableAlertDialog extends Dialog {
    private TextView jztext;

    public AnimDrawableAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.anim_drawable_dialog_layout);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Only outside touches are blocked; the back key still cancels the dialog.
        setCanceledOnTouchOutside(false);
        jztext = findViewById(R.id.jztext);
    }

    public void text(String message) {
        jztext.setText(message);
    }
}
