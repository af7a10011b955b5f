/*
 * Tests the agreement flow of the launch screen through the isyctk key. With the key unset a
 * dialog asks for agreement; with it set to "1" the screen goes to HomeActivity after a delay.
 * Agreeing stores "1", opens home and finishes. Declining finishes without storing anything, so
 * the dialog comes back at the next launch. The agreement text carries one ClickableSpan per
 * bracketed title, and each opens WebViewActivity with a title and a url extra.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.quaratra.hbdigital.net.NetConst;
import com.quaratra.hbdigital.ui.activity.HomeActivity;
import com.quaratra.hbdigital.ui.activity.WebViewActivity;
import com.quaratra.hbdigital.ui.activity.startActivity;
import com.quaratra.hbdigital.utils.SpUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** First launch and the agreement dialog. */
public class StartActivityTest extends AppTest {
    @Test
    public void agreeingOpensHomeAndIsRemembered() {
        startActivity start = open(startActivity.class);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // text_xy holds the agreement text with the linked titles.
        assertTrue(((TextView) dialog.findViewById(R.id.text_xy)).getText().toString().contains("《用户协议》"));
        dialog.findViewById(R.id.text_ok).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", SpUtil.get("isyctk", ""));
        assertTrue(start.isFinishing());
    }

    @Test
    public void decliningClosesAndAsksAgainAtNextLaunch() {
        startActivity start = open(startActivity.class);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_qx).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
        // Declining leaves isyctk unset, which is why the next open shows the dialog again.
        assertEquals("", SpUtil.get("isyctk", ""));
        open(startActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachLinkCoversItsWholeTitleAndOpensThePage() {
        startActivity start = open(startActivity.class);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.text_xy);
        Spanned spanned = (Spanned) text.getText();
        String[] titles = {"《用户协议》", "《隐私政策》"};
        // The title passed for the second link differs from its bracketed text, so the shown
        // titles and the passed names are kept in separate arrays.
        String[] names = {"用户协议", "隐私协议"};
        String[] urls = {NetConst.INSTANCE.getYHXY(), NetConst.INSTANCE.getYSXY()};
        for (int i = 0; i < 2; i++) {
            int at = spanned.toString().indexOf(titles[i]);
            // Exactly one span, starting and ending exactly at the title's brackets, so tapping
            // any character of the title opens the page.
            ClickableSpan[] link = spanned.getSpans(at, at + titles[i].length(), ClickableSpan.class);
            assertEquals(1, link.length);
            assertEquals(at, spanned.getSpanStart(link[0]));
            assertEquals(at + titles[i].length(), spanned.getSpanEnd(link[0]));
            // Calling onClick directly needs no touch coordinates; each call should start one
            // activity, which is read right after.
            link[0].onClick(text);
            Intent page = shadowOf(start).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(names[i], page.getStringExtra("title"));
            assertEquals(urls[i], page.getStringExtra("url"));
        }
    }

    @Test
    public void agreedBeforeGoesHomeAfterOneSecond() throws Exception {
        SpUtil.put("isyctk", "1");
        startActivity start = open(startActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        // Sleeps 1300 ms, past the one second the screen waits before starting home.
        Thread.sleep(1300);
        assertEquals(HomeActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }
}
