/*
 * Drives HomeActivity under Robolectric, switches to the my tab and checks what MyFragment shows
 * and which screens its rows start: logged in, logged out, with a failing profile request, with a
 * reply that lands after the activity is destroyed, and after a login event. openMyTab fills the
 * controller, home and page fields, and text, icon and tapRow all read from page, so a test must
 * call openMyTab or set page itself before using them. tapRow takes the next started intent from
 * the activity's shadow, so each tap consumes at most one intent and null means the tap started
 * nothing.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import backend.BackendServer;
import com.quaratra.hbdigital.eventbus.PhoneLogonEventBus1;
import com.quaratra.hbdigital.net.NetConst;
import com.quaratra.hbdigital.ui.activity.HomeActivity;
import com.quaratra.hbdigital.ui.activity.PhoneLogon;
import com.quaratra.hbdigital.ui.activity.PointsDetails;
import com.quaratra.hbdigital.ui.activity.ReportSuggestions;
import com.quaratra.hbdigital.ui.activity.SetFocus;
import com.quaratra.hbdigital.ui.activity.WebViewActivity;
import com.quaratra.hbdigital.ui.fragment.MemberFragment;
import com.quaratra.hbdigital.ui.fragment.MyFragment;
import com.quaratra.hbdigital.utils.SpUtil;
import de.greenrobot.event.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The my page inside HomeActivity. */
public class MyFragmentTest extends AppTest {
    /**
     * Kept so a test can take the same activity through pause, stop and destroy after it has been
     * set up.
     */
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private View page;

    private void openMyTab() {
        // Stored before the activity is built, as PhotoDetailsTest also does before it opens
        // HomeActivity.
        SpUtil.put("isone", "1");
        home = (controller = Robolectric.buildActivity(HomeActivity.class).setup()).get();
        home.findViewById(R.id.linear_my).performClick();
        // Runs pending main-thread work so the tab switch has taken effect before the fragment's
        // view is looked up.
        idle();
        // If no MyFragment is attached, fragment returns null and this line throws a
        // NullPointerException.
        page = fragment(MyFragment.class).getView();
    }

    private Fragment fragment(Class<?> type) {
        // Returns the first fragment of the given class among those the activity's support manager
        // holds, or null when there is none.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f;
        return null;
    }

    private String text(int id) { return ((TextView) page.findViewById(id)).getText().toString(); }

    /**
     * getCreatedFromResId gives the resource id the drawable was loaded from, so icons are
     * compared by R.mipmap id rather than by pixels.
     */
    private int icon(int id) { return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId(); }

    /** Taps a row and returns the screen it opened (null if none). */
    private Intent tapRow(int id) {
        page.findViewById(id).performClick();
        idle();
        // Each call removes the oldest unread started intent, so every tap must be checked in
        // order; null when nothing was started.
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Throws on a null intent, so it is only called where a screen is expected to open.
     */
    private static String screen(Intent i) { return i.getComponent().getClassName(); }

    @Test
    public void loggedInShowsProfileAndRowsOpenTheirScreens() throws Exception {
        String token = logIn();
        BackendServer.User user = server.tokens.get(token);
        // Logging in before the tab opens means the fragment finds a token and requests the
        // profile itself.
        openMyTab();
        // The profile arrives asynchronously, so the test waits for the nickname before reading
        // the other fields.
        waitFor(() -> text(R.id.text_phone).equals(user.nickname));
        assertEquals("ID:" + user.bid, text(R.id.text_id));
        // A new account starts with 100 points, the welcome credit that PointsDetailsTest sees on
        // the ledger.
        assertEquals("我的积分:100", text(R.id.text_zjf));
        assertEquals("", text(R.id.text_time));
        assertEquals(R.mipmap.ico_pthy, icon(R.id.imag_hytype));
        assertEquals(R.mipmap.putonghuiyuan, icon(R.id.imag_viptype));
        Intent points = tapRow(R.id.relative_jf);
        assertEquals(PointsDetails.class.getName(), screen(points));
        // The points row hands the shown balance to PointsDetails as the "tokens" extra.
        assertEquals("100", points.getStringExtra("tokens"));
        assertEquals(ReportSuggestions.class.getName(), screen(tapRow(R.id.relateve_jubao)));
        assertEquals(SetFocus.class.getName(), screen(tapRow(R.id.relateve_shezhi)));
        // Each row pairs a title with the agreement URL from NetConst; the loop checks both extras
        // of the WebViewActivity intent.
        String[][] pages = {{"用户协议", NetConst.INSTANCE.getYHXY()}, {"隐私协议", NetConst.INSTANCE.getYSXY()}};
        int[] rows = {R.id.relateve_yhxy, R.id.relateve_ysxy};
        for (int i = 0; i < 2; i++) {
            // This local Intent hides the page field only inside the loop; tapRow still reads the
            // field.
            Intent page = tapRow(rows[i]);
            assertEquals(WebViewActivity.class.getName(), screen(page));
            assertEquals(pages[i][0], page.getStringExtra("title"));
            assertEquals(pages[i][1], page.getStringExtra("url"));
        }
        assertNull(tapRow(R.id.linear_dl));
        // The recharge row starts no activity; instead the home screen switches to MemberFragment
        // and its tab icon turns active, as the next two lines check.
        assertNull(tapRow(R.id.relateve_hycz));
        assertFalse(fragment(MemberFragment.class).isHidden());
        assertEquals(R.mipmap.ico_hy, shadowOf(((ImageView) home.findViewById(R.id.imag_member)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loggedOutShowsPlaceholdersAndRowsAskForLogin() {
        openMyTab();
        assertEquals("请登录", text(R.id.text_phone));
        assertEquals("ID：", text(R.id.text_id));
        assertEquals("请登录查看", text(R.id.text_time));
        assertEquals("我的积分:0", text(R.id.text_zjf));
        // Each of these rows sends a logged-out user to PhoneLogon with a toast; ShadowToast.reset
        // makes lastToast reflect only the current tap.
        for (int row : new int[] {R.id.relative_jf, R.id.relateve_jubao, R.id.relateve_shezhi, R.id.relative_lxkf}) {
            ShadowToast.reset();
            assertEquals(PhoneLogon.class.getName(), screen(tapRow(row)));
            assertEquals("请先登录", lastToast());
        }
        assertEquals(PhoneLogon.class.getName(), screen(tapRow(R.id.linear_dl)));
        assertNull(tapRow(R.id.imag_hyback)); // no profile: the card keeps its picture
        // With the literal string "null" stored as the token, the points row opens PointsDetails
        // instead of the login screen.
        SpUtil.put("token", "null");
        assertEquals(PointsDetails.class.getName(), screen(tapRow(R.id.relative_jf)));
    }

    @Test
    public void offlineProfileToastsAndThePointsRowStillOpens() throws Exception {
        logIn();
        home = HomeFragmentTest.loadedHome();
        // Going offline only after the home screen has loaded means the request made on switching
        // to the my tab is the one that fails.
        offline();
        home.findViewById(R.id.linear_my).performClick();
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        // The loading dialog shown for the failed request must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Set by hand because this test does not go through openMyTab.
        page = fragment(MyFragment.class).getView();
        assertEquals(PointsDetails.class.getName(), screen(tapRow(R.id.relative_jf)));
    }

    @Test
    public void aProfileReplyAfterHomeClosedIsDropped() throws Exception {
        logIn();
        openMyTab();
        // A login event makes the fragment request the profile again; the fragment's handler is
        // passed to HomeFragmentTest.waitForReply.
        EventBus.getDefault().post(new PhoneLogonEventBus1("1"));
        HomeFragmentTest.waitForReply(((MyFragment) fragment(MyFragment.class)).getHandler(), 1);
        // The activity is destroyed and the looper drained; with no assertions, the test passes as
        // long as no exception escapes from work that runs after destruction.
        controller.pause().stop().destroy();
        idle();
    }

    @Test
    public void loginEventRefreshesTheProfileWithVipState() throws Exception {
        openMyTab();
        String token = logIn();
        BackendServer.User user = server.tokens.get(token);
        // The user is changed under the server's monitor before the event is posted, so the
        // refresh triggered by the event reads the yearly VIP fields.
        synchronized (server) {
            user.viptype = "year";
            user.vipovertime = "2030-01-01";
        }
        EventBus.getDefault().post(new PhoneLogonEventBus1("1"));
        waitFor(() -> text(R.id.text_phone).equals(user.nickname));
        // The expiry date from the server is shown followed by a space and the expiry suffix.
        assertEquals("2030-01-01 到期", text(R.id.text_time));
        assertEquals(R.mipmap.ico_ndhy, icon(R.id.imag_hytype));
        assertEquals(R.mipmap.xufeihuiyuan, icon(R.id.imag_viptype));
        // For a VIP the card tap opens no activity but shows MemberFragment.
        assertNull(tapRow(R.id.imag_hyback));
        assertFalse(fragment(MemberFragment.class).isHidden());
    }
}
