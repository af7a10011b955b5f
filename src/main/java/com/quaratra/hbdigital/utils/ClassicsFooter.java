package com.quaratra.hbdigital.utils;

import android.content.Context;
import android.view.View;

/**
 * Load-more footer placeholder; screens create it but never attach it.
 */
public class ClassicsFooter extends View {
    public ClassicsFooter(Context context) {
        super(context);
    }
}
