package com.quaratra.hbdigital.utils;

import android.content.Context;
import android.view.View;

/**
 * Refresh header placeholder; screens create it but never attach it.
 */
public class ClassicsHeader extends View {
    public ClassicsHeader(Context context) {
        super(context);
    }
}
