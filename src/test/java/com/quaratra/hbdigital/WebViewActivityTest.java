/*
 * Opens WebViewActivity with the title and url extras the agreement links pass. It checks the
 * title bar text and the URL loaded into the WebView, and that the imag_fh icon finishes the
 * screen.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;
import com.quaratra.hbdigital.net.NetConst;
import com.quaratra.hbdigital.ui.activity.WebViewActivity;
import org.junit.Test;

/** The agreement page. */
public class WebViewActivityTest extends AppTest {
    @Test
    public void showsTheTitleAndLoadsTheUrl() {
        String url = NetConst.INSTANCE.getYSXY();
        WebViewActivity page = open(WebViewActivity.class, new Intent().putExtra("title", "隐私协议").putExtra("url", url));
        assertEquals("隐私协议", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
        // The shadow records the last URL passed to the WebView, so this checks that the extra
        // reached it unchanged.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.imag_fh).performClick();
        assertTrue(page.isFinishing());
    }
}
