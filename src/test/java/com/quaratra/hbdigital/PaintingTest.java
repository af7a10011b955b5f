/*
 * Tests the Painting screen: text mode, image mode with an uploaded photo, restoring the settings
 * of an earlier work, the login and empty-prompt checks, a short balance and a network failure.
 * Shared steps come from ComicCameraTest (row, pickPhoto, confirmsAndOpensWorks, assertDebit,
 * drain, PNG). submit taps the generate button, goes through the confirmation, checks the ledger
 * debit and returns the Work the server recorded. Settings are read back from that Work's fields,
 * so each test checks what reached the server and not only what the screen shows.
 */
package com.quaratra.hbdigital;

import static com.quaratra.hbdigital.ComicCameraTest.PNG;
import static com.quaratra.hbdigital.ComicCameraTest.assertDebit;
import static com.quaratra.hbdigital.ComicCameraTest.confirmsAndOpensWorks;
import static com.quaratra.hbdigital.ComicCameraTest.drain;
import static com.quaratra.hbdigital.ComicCameraTest.pickPhoto;
import static com.quaratra.hbdigital.ComicCameraTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import backend.BackendServer;
import com.quaratra.hbdigital.ui.activity.Painting;
import com.quaratra.hbdigital.ui.activity.PhoneLogon;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** AI painting. */
public class PaintingTest extends AppTest {
    private static Painting openPainting(Intent extras) {
        return open(Painting.class, extras);
    }

    private static Painting openFromHome() {
        // The home entry passes type "5"; screens reopened from a work pass "1" for text or "2"
        // for image, as the restore tests show.
        return openPainting(new Intent().putExtra("type", "5"));
    }

    /** A size chip shows the selected background (#6d4cff) or the plain one. */
    private static boolean sizeChosen(Painting screen, int position) {
        ImageView back = row(screen.findViewById(R.id.hxlist), position).findViewById(R.id.imag_back);
        // Reads the top-left pixel of the chip's bitmap and compares it to the opaque colour
        // 0xff6d4cff; a drawable that is not a BitmapDrawable would throw a ClassCastException
        // here.
        return ((BitmapDrawable) back.getDrawable()).getBitmap().getPixel(0, 0) == 0xff6d4cff;
    }

    private static boolean styleChosen(Painting screen, int position) {
        // A style counts as chosen when its overlay image is visible.
        return row(screen.findViewById(R.id.list_view), position).findViewById(R.id.imag_back).getVisibility() == View.VISIBLE;
    }

    private static BackendServer.Work submit(Painting screen) {
        // The size before the tap is the index of the work this submission adds.
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        // 92 is the balance left after one painting: the 100-point welcome credit minus the 8
        // points debited on the next line.
        confirmsAndOpensWorks(screen, "92");
        assertDebit("AI绘画", "8");
        // Throws IndexOutOfBoundsException if the tap added no work.
        return server.works.get(works);
    }

    @Test
    public void textModeSendsPromptSizeAndStyle() throws Exception {
        logIn();
        Painting screen = openFromHome();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("雪山上的小木屋");
        // The counter shows the prompt's length against the 200-character limit; this prompt has 7
        // characters.
        assertEquals("7/200", ((TextView) screen.findViewById(R.id.text_num)).getText().toString());
        // Size position 3 is 1024x1024 and style position 1 is the one the label below reports.
        row(screen.findViewById(R.id.hxlist), 3).findViewById(R.id.relative_back).performClick(); // 1024x1024
        row(screen.findViewById(R.id.list_view), 1).findViewById(R.id.relat_top).performClick(); // 二次元
        screen.findViewById(R.id.relative_sd).performClick();
        assertTrue(sizeChosen(screen, 3));
        assertFalse(sizeChosen(screen, 0));
        assertEquals("已选:二次元", ((TextView) screen.findViewById(R.id.text_type)).getText().toString());
        BackendServer.Work work = submit(screen);
        // Task type 1 is text mode; the server stores the prompt as the title.
        assertEquals("1 雪山上的小木屋 二次元 1024x1024", work.task_type + " " + work.title + " " + work.style + " " + work.image_ratio);
    }

    @Test
    public void imageModeNeedsAPhotoThenSendsIt() throws Exception {
        logIn();
        Painting screen = openFromHome();
        // Switches to image mode, which shows the photo area and hides the style list.
        screen.findViewById(R.id.text_tst).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_yc).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.list_view).getVisibility());
        ((EditText) screen.findViewById(R.id.edit_text)).setText("水彩");
        screen.findViewById(R.id.text_sczp).performClick();
        // Without a photo the request is refused on the screen before anything is sent.
        assertEquals("请上传照片", lastToast());
        pickPhoto(screen, R.id.linear_add);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imag_zp).getVisibility());
        BackendServer.Work work = submit(screen);
        assertEquals("2 水彩 512x512", work.task_type + " " + work.title + " " + work.image_ratio);
        // The last path segment of result_image is the key under which the server stored the
        // upload, and those bytes must equal the picked PNG.
        assertArrayEquals(PNG, server.files.get(work.result_image.substring(work.result_image.lastIndexOf('/') + 1)));
    }

    @Test
    public void loggedOutGoesToLoginAndAnEmptyPromptIsRefused() throws Exception {
        Painting screen = openFromHome();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("山");
        // Logged out, generating is refused with a toast and the login screen starts.
        screen.findViewById(R.id.text_sczp).performClick();
        assertEquals("请先登录", lastToast());
        assertEquals(PhoneLogon.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // A fresh screen after logging in, so the prompt typed above is gone and the empty-prompt
        // check applies.
        screen = openFromHome();
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        assertEquals("请输入文本描述", lastToast());
        // Idling before counting shows that no request reached the server after the refusal.
        idle();
        assertEquals(works, server.works.size());
    }

    @Test
    public void shortBalanceShowsTheServersMessage() throws Exception {
        // drain empties the new account's balance, so the server refuses the task and its message
        // is shown.
        drain(logIn());
        Painting screen = openFromHome();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("山");
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        waitFor(() -> "积分不足".equals(lastToast()));
        assertEquals(works, server.works.size());
    }

    @Test
    public void openedFromATextWorkRestoresPromptSizeAndStyleAndSendsThem() throws Exception {
        logIn();
        // Type "1" with a prompt, style and ratio restores text mode; 1280x720 is size position 4
        // and the style is at list position 7.
        Painting screen = openPainting(new Intent().putExtra("type", "1").putExtra("prompt", "向日葵田")
                .putExtra("style", "梵高").putExtra("image_ratio", "1280x720"));
        assertEquals("向日葵田", ((EditText) screen.findViewById(R.id.edit_text)).getText().toString());
        assertTrue(sizeChosen(screen, 4));
        assertFalse(sizeChosen(screen, 0));
        assertTrue(styleChosen(screen, 7));
        assertFalse(styleChosen(screen, 0));
        assertEquals("已选:梵高", ((TextView) screen.findViewById(R.id.text_type)).getText().toString());
        BackendServer.Work work = submit(screen);
        assertEquals("1 向日葵田 梵高 1280x720", work.task_type + " " + work.title + " " + work.style + " " + work.image_ratio);
    }

    @Test
    public void openedFromAnImageWorkRestoresImageModePromptAndSize() {
        // Type "2" restores image mode; 360x640 is size position 2. The empty style is not
        // checked.
        Painting screen = openPainting(new Intent().putExtra("type", "2").putExtra("prompt", "水彩")
                .putExtra("style", "").putExtra("image_ratio", "360x640"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.linear_yc).getVisibility());
        assertEquals("水彩", ((EditText) screen.findViewById(R.id.edit_text)).getText().toString());
        assertTrue(sizeChosen(screen, 2));
        assertFalse(sizeChosen(screen, 0));
    }

    @Test
    public void aNetworkFailureIsToldAndClosesTheLoadingDialog() throws Exception {
        logIn();
        Painting screen = openFromHome();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("山");
        // Going offline after the screen opened makes only the generate request fail.
        offline();
        screen.findViewById(R.id.text_sczp).performClick();
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
