package com.quaratra.hbdigital.utils;

import android.content.Context;
import android.view.View;

import com.quaratra.hbdigital.app.MyApplication;

/**
 * Load-more footer placeholder; screens create it but never attach it.
 */
public class ClassicsFooter extends View {
    public ClassicsFooter(Context context) {
        // Fragments may pass a null activity; the application context stands in.
        super(context != null ? context : MyApplication.context);
    }
}
