/*
 * Checks the two actions on the settings screen that need confirming, log out and deregister,
 * against the stored token and the test server. confirm first cancels the dialog to show that
 * cancelling leaves the screen and the token alone, then opens the dialog again and confirms. Log
 * out is checked straight after confirm. Deregister is checked only after waiting for the screen
 * to finish, since its effects follow a server request.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import backend.BackendServer;
import com.quaratra.hbdigital.ui.activity.SetFocus;
import com.quaratra.hbdigital.utils.SpUtil;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Settings, log out and deregister, each behind a confirmation. */
public class SetFocusTest extends AppTest {
    /** Taps the row, cancels its dialog once, taps again and confirms. */
    private static void confirm(SetFocus settings, int row, String token) {
        settings.findViewById(row).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancelling must close the dialog and leave both the screen and the stored token as they
        // were.
        ask.findViewById(R.id.text_qx).performClick();
        idle();
        assertFalse(ask.isShowing());
        assertFalse(settings.isFinishing());
        assertEquals(token, SpUtil.get("token", ""));
        // The first dialog was dismissed, so the second tap's dialog is fetched anew from
        // getLatestDialog.
        settings.findViewById(row).performClick();
        ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.text_ok).performClick();
        assertFalse(ask.isShowing());
    }

    @Test
    public void logOutClearsTheTokenAfterConfirming() throws Exception {
        String token = logIn();
        SetFocus settings = open(SetFocus.class);
        assertEquals("设置", ((android.widget.TextView) settings.findViewById(R.id.text_title)).getText().toString());
        confirm(settings, R.id.relative_backhome, token);
        assertEquals("", SpUtil.get("token", ""));
        assertTrue(settings.isFinishing());
    }

    @Test
    public void deregisterRemovesTheAccountOnTheServerAfterConfirming() throws Exception {
        String token = logIn();
        BackendServer.User user = server.tokens.get(token);
        SetFocus settings = open(SetFocus.class);
        confirm(settings, R.id.relative_offzh, token);
        waitFor(settings::isFinishing);
        assertEquals("", SpUtil.get("token", ""));
        // Both the user record and its token entry must be gone from the server, not just the
        // local token.
        assertNull(server.users.get(user.bid));
        assertNull(server.tokens.get(token));
        assertNotNull(lastToast());
    }
}
