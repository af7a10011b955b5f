/*
 * Drives the photo effect screen ComicCamera under Robolectric against BackendServer, then checks
 * the screen, the toasts and the server's works and ledger lists. A test logs in, opens the screen
 * with the type, name and tool_tag extras the effects list sends, feeds a photo through the
 * gallery result and taps text_sczp to submit. The static helpers are package-visible so other
 * screens' tests can reuse the same pick, list-row, balance and submit checks. Each test reads
 * server.works.size() before a submit, so it can tell whether that submit added a work and where
 * to find it.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.quaratra.hbdigital.net.NetConst;
import com.quaratra.hbdigital.ui.activity.ComicCamera;
import com.quaratra.hbdigital.ui.activity.PhoneLogon;
import com.quaratra.hbdigital.ui.activity.WorksLibrary;
import com.quaratra.hbdigital.utils.SpUtil;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo effect screen; its helpers serve the other creation screens' tests too. */
public class ComicCameraTest extends AppTest {
    /**
     * A tiny PNG held as raw bytes; pickPhoto serves it as the picked photo, and the first test
     * compares the stored result image with it byte for byte.
     */
    static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mP4jwMwDC0JALoev0GJ6La7AAAAAElFTkSuQmCC");

    /** Taps the photo button and answers the gallery pick (ACTION_PICK, 888) with a small PNG under
     *  a gallery's content Uri (a file Uri makes ImageView.setImageURI close a descriptor in a way
     *  JDK 17's module rules refuse under Robolectric without --add-opens java.base/java.io). */
    static void pickPhoto(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        // The click must have queued an activity for result; this call takes it off the shadow's
        // queue, so a second call would return the next start, not this one.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(888, pick.requestCode);
        Uri photo = Uri.parse("content://gallery/photos/1");
        // The supplier is registered before the result is delivered, because the screen opens the
        // Uri while handling the result; the lambda builds a fresh stream on each open, so every
        // read starts at the first byte.
        shadowOf(screen.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream(PNG));
        // The pick's own intent goes back with RESULT_OK and the Uri as data, which is what the
        // screen reads in its result handler.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
    }

    /** The list row at a position, scrolled into view and laid out. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout; idle lets it run so the holder exists,
        // otherwise findViewHolderForAdapterPosition returns null and the next line throws.
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Spends the balance with the server's own painting requests until it refuses. */
    static void drain(String token) throws Exception {
        // One JSON body is built once and posted again on every pass.
        JSONObject task = new JSONObject().put("token", token).put("prompt", "x").put("style", "古风");
        // The loop body is empty; it stops at the first reply whose code is anything other than
        // "0", and getString throws if a reply has no code.
        while (post(NetConst.INSTANCE.getPOSTAITASK(), task).getString("code").equals("0")) { }
    }

    /** After a submit: the points refreshed on screen, the success dialog, its confirm opens the works. */
    static void confirmsAndOpensWorks(Activity screen, String points) {
        TextView shown = screen.findViewById(R.id.text_syjf);
        // The points text changes only after a follow-up request, so the helper waits for the
        // expected value instead of reading it at once.
        waitFor(() -> points.equals(shown.getText().toString()));
        // getLatestDialog is the most recently created dialog, which here is the success dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.text_ok).performClick();
        // Confirming must both start WorksLibrary and finish the camera screen.
        assertEquals(WorksLibrary.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** The ledger's latest entry is a debit (accountingtype "2") of that many points. */
    static void assertDebit(String remark, String points) {
        // Reads the last entry, so this must follow the submit with no other ledger change in
        // between; an empty ledger makes get(-1) throw.
        BackendServer.LedgerEntry last = server.ledger.get(server.ledger.size() - 1);
        // Joining the three fields gives one assertion that shows them all on failure, e.g. "人像动漫化
        // 2 8" for an 8-point debit.
        assertEquals(remark + " 2 " + points, last.remark + " " + last.accountingtype + " " + last.money);
    }

    private ComicCamera openTool() {
        // These extras match the first row of the effects list (type "1", tag rxdmh), as
        // EffectsFragmentTest checks.
        return open(ComicCamera.class, new Intent().putExtra("type", "1")
                .putExtra("name", "人像动漫化").putExtra("tool_tag", "rxdmh"));
    }

    @Test
    public void photoAndStyleMakeAWorkAndCostPoints() throws Exception {
        logIn();
        ComicCamera screen = openTool();
        assertEquals("人像动漫化", ((TextView) screen.findViewById(R.id.text_title)).getText().toString());
        // After a pick, the preview imag_zp shows and the add button linear_add hides.
        pickPhoto(screen, R.id.linear_add);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imag_zp).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.linear_add).getVisibility());
        // Picking row 2 is what makes the work's style below read color_pencil.
        row(screen.findViewById(R.id.hxlist), 2).findViewById(R.id.relative_back).performClick(); // 彩色铅笔画风格
        // The count before submitting is the index the new work will take in server.works.
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        // The 92 waited for here and the 8-point debit asserted below go together: 92 is what
        // remains after this work's 8 points.
        confirmsAndOpensWorks(screen, "92");
        BackendServer.Work work = server.works.get(works);
        assertEquals("人像动漫化", work.title);
        assertEquals("2", work.task_type);
        assertEquals("color_pencil", work.style);
        // result_image is a path; the text after its last slash is the key into server.files,
        // whose bytes must equal the picked PNG.
        assertArrayEquals(PNG, server.files.get(work.result_image.substring(work.result_image.lastIndexOf('/') + 1)));
        assertDebit("人像动漫化", "8");
    }

    @Test
    public void loggedOutGoesToLoginAndNoPhotoIsRefused() throws Exception {
        // No logIn yet, so the submit below meets a logged-out user even though a photo is picked.
        ComicCamera screen = openTool();
        pickPhoto(screen, R.id.linear_add);
        screen.findViewById(R.id.text_sczp).performClick();
        assertEquals("请先登录", lastToast());
        assertEquals(PhoneLogon.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

        logIn();
        // A new screen after logIn has no photo, so the submit is refused before any request.
        screen = openTool();
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        assertEquals("请上传照片", lastToast());
        // idle lets any queued work run first, so an unchanged work count means no request added a
        // work.
        idle();
        assertEquals(works, server.works.size());
    }

    @Test
    public void shortBalanceShowsTheServersMessage() throws Exception {
        // The token that logIn returns is passed straight to drain, so the balance is spent before
        // the screen opens.
        drain(logIn());
        ComicCamera screen = openTool();
        pickPhoto(screen, R.id.linear_add);
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        waitFor(() -> "积分不足".equals(lastToast()));
        assertEquals(works, server.works.size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog, and no success dialog
    }

    @Test
    public void networkFailuresOfTheSubmitAndOfThePointsRefreshAreTold() throws Exception {
        logIn();
        ComicCamera screen = openTool();
        pickPhoto(screen, R.id.linear_add);
        // Offline, the submit request itself fails: the network toast shows and the loading dialog
        // closes.
        offline();
        screen.findViewById(R.id.text_sczp).performClick();
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Pointing the host back at the server lets the next submit reach it.
        SpUtil.put("host", server.baseUrl());
        // The toast history is cleared so the wait below sees only the toast from the points
        // refresh.
        ShadowToast.reset();
        int works = server.works.size();
        screen.findViewById(R.id.text_sczp).performClick();
        for (int i = 0; i < 1000 && server.works.size() == works; i++) Thread.sleep(10); // the looper stays still
        // Going offline only after the work appears lets the submit succeed while the points
        // refresh that follows it fails, which must show the same toast.
        offline();
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
