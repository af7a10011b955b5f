/*
 * Tests the AI video screen against the test backend: the style dialog, restoring prompt and style
 * from an intent, image mode's photo requirement, the login and empty-prompt checks, a short
 * balance and a network failure. Accepted submissions go through submit, which returns the work
 * the backend recorded for them.
 */
package com.quaratra.hbdigital;

import static com.quaratra.hbdigital.ComicCameraTest.assertDebit;
import static com.quaratra.hbdigital.ComicCameraTest.drain;
import static com.quaratra.hbdigital.ComicCameraTest.pickPhoto;
import static com.quaratra.hbdigital.ComicCameraTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import backend.BackendServer;
import com.quaratra.hbdigital.ui.activity.AiVideo;
import com.quaratra.hbdigital.ui.activity.PhoneLogon;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** AI video. */
public class AiVideoTest extends AppTest {
    /**
     * Intent type "6"; the work it submits carries task_type 3 in text mode and 4 in image mode,
     * as the tests assert.
     */
    private static AiVideo openFromHome() {
        return open(AiVideo.class, new Intent().putExtra("type", "6"));
    }

    private static String styleShown(AiVideo screen) {
        return ((TextView) screen.findViewById(R.id.text_size)).getText().toString();
    }

    /**
     * Counts the backend's works before clicking, lets confirmsAndOpensWorks handle the
     * confirmation with "90", expects a debit of 10 labelled AI视频, and returns the work at the old
     * count, which is the one this submit added.
     */
    private static BackendServer.Work submit(AiVideo screen) {
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        ComicCameraTest.confirmsAndOpensWorks(screen, "90");
        assertDebit("AI视频", "10");
        return server.works.get(works);
    }

    @Test
    public void styleDialogPicksTheStyleThatIsSent() throws Exception {
        logIn();
        AiVideo screen = openFromHome();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("海边日落");
        // The counter shows characters typed against the 500 limit: 海边日落 has 4.
        assertEquals("4/500", ((TextView) screen.findViewById(R.id.text_num)).getText().toString());
        screen.findViewById(R.id.relative_claen).performClick();
        Dialog styles = ShadowDialog.getLatestDialog();
        // Clicking a row's top area picks that style and closes the dialog.
        row(styles.findViewById(R.id.list_viewtk), 3).findViewById(R.id.relat_top).performClick(); // 3D
        assertFalse(styles.isShowing());
        assertEquals("3D", styleShown(screen));
        BackendServer.Work work = submit(screen);
        // One joined string checks the task type, the prompt sent as title, the chosen style and
        // the image ratio together.
        assertEquals("3 海边日落 3D 960x1280", work.task_type + " " + work.title + " " + work.style + " " + work.image_ratio);
    }

    @Test
    public void openedFromATextVideoRestoresTheStyleAndSendsIt() throws Exception {
        logIn();
        // Type "3" with a prompt and a style, as passed when reopening from a text video, must
        // prefill both fields.
        AiVideo screen = open(AiVideo.class, new Intent().putExtra("type", "3")
                .putExtra("prompt", "雨中街道").putExtra("style", "卡通"));
        assertEquals("雨中街道", ((EditText) screen.findViewById(R.id.edit_text)).getText().toString());
        assertEquals("卡通", styleShown(screen));
        screen.findViewById(R.id.relative_claen).performClick();
        View cartoon = row(ShadowDialog.getLatestDialog().findViewById(R.id.list_viewtk), 2);
        // The restored style's row, at index 2, is already marked in the dialog.
        assertEquals(View.VISIBLE, cartoon.findViewById(R.id.imag_back).getVisibility());
        // Closing through imag_gb keeps 卡通 chosen, which the sent work then shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.imag_gb).performClick();
        BackendServer.Work work = submit(screen);
        assertEquals("3 雨中街道 卡通", work.task_type + " " + work.title + " " + work.style);
    }

    @Test
    public void imageModeNeedsAPhotoThenSendsIt() throws Exception {
        logIn();
        AiVideo screen = openFromHome();
        screen.findViewById(R.id.text_tst).performClick();
        // Image mode hides the style row.
        assertEquals(View.GONE, screen.findViewById(R.id.relative_claen).getVisibility());
        ((EditText) screen.findViewById(R.id.edit_text)).setText("跳舞");
        screen.findViewById(R.id.text_sczp).performClick();
        // Without a photo, submit stops at this toast.
        assertEquals("请上传照片", lastToast());
        pickPhoto(screen, R.id.linear_add);
        BackendServer.Work work = submit(screen);
        assertEquals("4 跳舞", work.task_type + " " + work.title);
    }

    @Test
    public void loggedOutGoesToLoginAndAnEmptyPromptIsRefused() throws Exception {
        AiVideo screen = openFromHome();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("山");
        screen.findViewById(R.id.text_sczp).performClick();
        // When logged out, submit shows a toast and opens PhoneLogon instead.
        assertEquals("请先登录", lastToast());
        assertEquals(PhoneLogon.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        logIn();
        screen = openFromHome();
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        assertEquals("请输入文本描述", lastToast());
        // After idling, the backend must still hold the same number of works, so the empty prompt
        // sent nothing.
        idle();
        assertEquals(works, server.works.size());
    }

    @Test
    public void shortBalanceShowsTheServersMessage() throws Exception {
        // drain is handed the new user's token so that the balance is short when submitting.
        drain(logIn());
        AiVideo screen = openFromHome();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("山");
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        waitFor(() -> "积分不足".equals(lastToast()));
        // The backend's refusal is shown as its own message, and no work is recorded.
        assertEquals(works, server.works.size());
    }

    @Test
    public void aNetworkFailureIsToldAndClosesTheLoadingDialog() throws Exception {
        logIn();
        AiVideo screen = openFromHome();
        ((EditText) screen.findViewById(R.id.edit_text)).setText("山");
        // Going offline after the screen is open lets it load while the submit request fails.
        offline();
        screen.findViewById(R.id.text_sczp).performClick();
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
