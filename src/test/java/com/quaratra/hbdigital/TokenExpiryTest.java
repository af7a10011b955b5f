/*
 * Checks how the app handles a token the server rejects. The stored token is cleared on every
 * rejection. The toast and the PhoneLogon start come only while MyApplication's cll is 0, and the
 * app's timer returns it to 0 after a second. Three rejections run in order: the first prompts,
 * the second inside that second only clears, and the third after cll is back at 0 prompts again.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.quaratra.hbdigital.app.MyApplication;
import com.quaratra.hbdigital.ui.activity.Painting;
import com.quaratra.hbdigital.ui.activity.PhoneLogon;
import com.quaratra.hbdigital.ui.activity.PointsDetails;
import com.quaratra.hbdigital.utils.SpUtil;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** A token the server no longer knows (code 10006), on the screens whose requests carry it. */
public class TokenExpiryTest extends AppTest {
    private static boolean tokenCleared() {
        // The default "unset" differs from the empty string, so a missing key does not count as
        // cleared.
        return "".equals(SpUtil.get("token", "unset"));
    }

    private static void assertLoginOpened(ShadowApplication app) {
        Intent login = app.getNextStartedActivity();
        assertEquals(PhoneLogon.class.getName(), login.getComponent().getClassName());
        // The login screen is started from the application rather than an activity, which requires
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void expiredTokenIsClearedWithOnePromptASecond() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> MyApplication.Companion.getCll() == 0); // an earlier test's prompt holds it for 1 s
        SpUtil.put("token", "expired");
        Painting painting = open(Painting.class, new Intent().putExtra("type", "5"));
        ((EditText) painting.findViewById(R.id.edit_text)).setText("山");
        open(PointsDetails.class, new Intent().putExtra("tokens", "").putExtra("vipovertime", "")); // asks at once
        waitFor(TokenExpiryTest::tokenCleared);
        assertEquals("Token已过期", lastToast());
        // One toast in total so far: the rejection from PointsDetails.
        assertEquals(1, ShadowToast.shownToastCount());
        assertLoginOpened(app);

        SpUtil.put("token", "expired"); // within the second: cleared again, no second prompt
        painting.findViewById(R.id.text_sczp).performClick();
        waitFor(TokenExpiryTest::tokenCleared);
        assertEquals(1, ShadowToast.shownToastCount());
        // No login start this time, because the second rejection falls inside the one-second
        // window.
        assertNull(app.getNextStartedActivity());

        waitFor(() -> MyApplication.Companion.getCll() == 0); // the app's 1 s timer
        SpUtil.put("token", "expired");
        painting.findViewById(R.id.text_sczp).performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Token已过期", lastToast());
        assertTrue(tokenCleared());
        assertLoginOpened(app);
    }
}
