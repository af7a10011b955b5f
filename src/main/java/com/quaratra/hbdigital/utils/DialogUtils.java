package com.quaratra.hbdigital.utils;

import android.app.Activity;
import android.content.Context;

/**
 * One loading dialog at a time: showing a new one closes the previous one.
 */
public class DialogUtils {
    private static AnimDrawableAlertDialog dialog;

    /**
     * Does nothing for a null context or a finishing activity. Back closes the dialog, so a request
     * that never answers does not lock the screen.
     */
    public static void showLoadingDialog(Context context) {
        hideLoadingDialog();
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        dialog = new AnimDrawableAlertDialog(context);
        dialog.show();
    }

    public static void hideLoadingDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            // The window may already be gone with its activity.
        }
        dialog = null;
    }
}
