/*
 * Drives the about screen, opened from the settings row, against the shared test backend; tapping
 * its version row checks for a newer version. The tests cover a newer version being offered and
 * downloaded, cancelling and a denied storage permission, an offline check, and a version number
 * equal to the installed one.
 */
package com.quaratra.hbdigital;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.quaratra.hbdigital.net.NetConst;
import com.quaratra.hbdigital.ui.activity.AboutUs;
import com.quaratra.hbdigital.ui.activity.SetFocus;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** About us, opened from the settings, and the version check. */
public class AboutUsTest extends AppTest {
    /**
     * Clicks the settings row, checks that the started intent targets AboutUs, and builds the
     * screen from that same intent.
     */
    private AboutUs openFromSettings() {
        SetFocus settings = open(SetFocus.class);
        settings.findViewById(R.id.relative_gymy).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutUs.class.getName(), next.getComponent().getClassName());
        return open(AboutUs.class, next);
    }

    private static Dialog checkAndGetUpdateDialog(AboutUs about) {
        about.findViewById(R.id.relative_bb).performClick();
        // The check answers on OkHttp's threads; the wait needs a dialog that holds tv_ok, so a
        // dialog without that button does not end it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The file a confirmed download is expected at, under the app's base file directory.
     */
    private static File apk() { return new File(NetConst.INSTANCE.getBaseFileName(), "hbdigital_2.apk"); }

    @Test
    public void newerVersionIsOfferedAndConfirmDownloadsIt() throws Exception {
        // With storage granted, confirm goes straight to downloading instead of asking for the
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        AboutUs about = openFromSettings();
        assertEquals("当前版本:1.0.0", ((TextView) about.findViewById(R.id.text_bb)).getText().toString());
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.text_size)).getText().toString());
        Dialog update = checkAndGetUpdateDialog(about);
        assertEquals("发现新版本 V1.1.0", ((TextView) update.findViewById(R.id.textvs)).getText().toString());
        assertEquals("新增AI视频风格，修复已知问题", ((TextView) update.findViewById(R.id.tv_desc)).getText().toString());
        update.findViewById(R.id.tv_ok).performClick();
        assertFalse(update.isShowing());
        // The install intent only starts after the download, so the looper runs until one is
        // queued.
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file must hold exactly this text, which shows the download was written where apk()
        // points.
        assertEquals("stand-in apk", new String(Files.readAllBytes(apk().toPath()), "UTF-8"));
    }

    @Test
    public void cancelClosesAndConfirmWithoutStorageAsksForItInstead() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE_EXTERNAL_STORAGE);
        AboutUs about = openFromSettings();
        Dialog update = checkAndGetUpdateDialog(about);
        update.findViewById(R.id.tv_cancel).performClick();
        assertFalse(update.isShowing());
        assertNull(shadowOf(about).getLastRequestedPermission());
        update = checkAndGetUpdateDialog(about);
        update.findViewById(R.id.tv_ok).performClick();
        assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE}, shadowOf(about).getLastRequestedPermission().requestedPermissions);
        // Running the looper gives any download a chance to start before the checks that none did.
        idle();
        assertTrue(ShadowDialog.getLatestDialog() == update); // no download dialog
        assertFalse(apk().exists());
    }

    @Test
    public void offlineCheckClosesTheLoadingDialogAndSaysSo() throws Exception {
        AboutUs about = openFromSettings();
        offline();
        about.findViewById(R.id.relative_bb).performClick();
        // offline() points the host at a closed port, so the check fails and must both show a
        // toast and close its loading dialog.
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sameVersionSaysUpToDate() {
        // versionnum 1 makes the backend report a version no newer than the installed one.
        synchronized (server) { server.data.getAsJsonObject("version").addProperty("versionnum", 1); }
        try {
            AboutUs about = openFromSettings();
            about.findViewById(R.id.relative_bb).performClick();
            waitFor(() -> "已是最新版本".equals(lastToast()));
            // Passes when no dialog exists or when the latest one lacks the update's confirm
            // button.
            assertNull(ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok));
        } finally {
            // Set back to 2 even when the test fails, since later tests share this backend.
            synchronized (server) { server.data.getAsJsonObject("version").addProperty("versionnum", 2); }
        }
    }
}
