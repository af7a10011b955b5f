/*
 * Drives the report screen: a recycler of picture slots, a text field and a send button whose
 * request ends up in the test server's report list. openScreen must run before the slot helpers,
 * because they read the screen and slots fields it sets. addPicture answers the gallery pick with
 * a temporary PNG file, so the screen's result handling runs as it would after a real choice. The
 * tests compare slot counts, the stored report and the last toast for one picture, for three
 * pictures and for blank text.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.quaratra.hbdigital.ui.activity.ReportSuggestions;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Report with text and up to three pictures. */
public class ReportSuggestionsTest extends AppTest {
    /**
     * The PNG bytes are kept as a constant so the file stored on the server can be compared byte
     * for byte with what was picked.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAD0lEQVR42mP4jwMwDC0JALoev0GJ6La7AAAAAElFTkSuQmCC");

    private ReportSuggestions screen;
    private RecyclerView slots;

    private void openScreen() {
        screen = open(ReportSuggestions.class);
        slots = screen.findViewById(R.id.recyclerView);
        idle();
    }

    /**
     * i indexes the children the recycler has laid out, not adapter positions, so a slot is found
     * by where it currently sits on screen.
     */
    private View slot(int i, int id) { return slots.getChildAt(i).findViewById(id); }

    /**
     * Filled slots show imag_gb, which the second test clicks to delete a picture, so a slot with
     * imag_gb GONE is the add slot.
     */
    private boolean isAddSlot(int i) { return slot(i, R.id.imag_gb).getVisibility() == View.GONE; }

    /** Taps the add slot (the last one) and picks a new PNG in the gallery. */
    private void addPicture() throws Exception {
        // As the tests check, the add slot is the last child while fewer than three pictures are
        // held.
        slot(slots.getChildCount() - 1, R.id.imag_tp).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(888, pick.requestCode);
        // The file goes into the app's cache dir so the screen can open it through the file Uri
        // passed back below.
        File file = File.createTempFile("pick", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), PNG);
        // Delivering the result with the same intent that was started lets the shadow route it to
        // that request.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void textAndPictureAreStoredOnTheServer() throws Exception {
        String token = logIn();
        openScreen();
        assertEquals(1, slots.getChildCount());
        assertEquals(true, isAddSlot(0));
        addPicture();
        assertEquals(2, slots.getChildCount());
        assertFalse(isAddSlot(0));
        assertEquals(true, isAddSlot(1));
        ((TextView) screen.findViewById(R.id.edit_content)).setText("作品含有不当内容");
        // Counting first lets the test find its own report by index even if the server already
        // holds reports.
        int before = server.reports.size();
        screen.findViewById(R.id.text_sczp).performClick();
        // The send finishes the screen, so waiting for isFinishing orders the server checks after
        // the upload.
        waitFor(screen::isFinishing);
        BackendServer.Report report = server.reports.get(before);
        assertEquals("作品含有不当内容", report.content);
        assertEquals(server.tokens.get(token).bid, report.bid);
        assertEquals(1, report.pictures.size());
        // The report stores a URL; stripping everything up to /files/ leaves the key under which
        // the server holds the uploaded bytes.
        assertArrayEquals(PNG, server.files.get(report.pictures.get(0).replaceAll(".*/files/", "")));
        assertEquals("成功", lastToast());
    }

    @Test
    public void threePicturesFillTheSlotsAndDeletingOneBringsTheAddSlotBack() throws Exception {
        openScreen();
        for (int i = 0; i < 3; i++) addPicture();
        assertEquals(3, slots.getChildCount());
        for (int i = 0; i < 3; i++) assertFalse(isAddSlot(i));
        // Deleting the first of three pictures leaves two filled slots and brings the add slot
        // back as the third child, so the count stays at 3.
        slot(0, R.id.imag_gb).performClick();
        idle();
        assertEquals(3, slots.getChildCount());
        assertFalse(isAddSlot(1));
        assertEquals(true, isAddSlot(2));
    }

    @Test
    public void blankTextIsRefusedAndNothingIsSent() throws Exception {
        logIn();
        openScreen();
        int before = server.reports.size();
        ((TextView) screen.findViewById(R.id.edit_content)).setText("   ");
        screen.findViewById(R.id.text_sczp).performClick();
        idle();
        assertEquals("请输入举报内容", lastToast());
        assertFalse(screen.isFinishing());
        assertEquals(before, server.reports.size());
    }
}
