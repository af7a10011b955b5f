/*
 * Tests the member tab of HomeActivity: the plan list and its selection, the agreement tick
 * linear_gx, the choice between the pay icons imag_wx and imag_zfb, an offline request and an
 * expired token. openMemberTab fills the home, page and plans fields that plan, selectedPlan and
 * tap read, so it must run before them in each test that uses them. Pay outcomes are read from
 * server.orders, where these orders stay "unpaid" and the token's viptype stays "common".
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import backend.BackendServer;
import com.quaratra.hbdigital.app.MyApplication;
import com.quaratra.hbdigital.ui.activity.HomeActivity;
import com.quaratra.hbdigital.ui.activity.PhoneLogon;
import com.quaratra.hbdigital.ui.fragment.MemberFragment;
import com.quaratra.hbdigital.utils.SpUtil;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Membership plans and pay (the billing stand-ins answer unpaid). */
public class MemberFragmentTest extends AppTest {
    /**
     * Set by openMemberTab, or directly by the offline test; the helpers below read them.
     */
    private HomeActivity home;
    private View page;
    private RecyclerView plans;

    /** Home as a returning user sees it, then the member tab tapped, plans loaded. */
    private void openMemberTab() {
        SpUtil.put("isone", "1");
        home = open(HomeActivity.class);
        home.findViewById(R.id.linear_member).performClick();
        idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof MemberFragment) page = f.getView();
        plans = page.findViewById(R.id.list_view);
        // Waits until an adapter exists and three plan rows are laid out as children.
        waitFor(() -> plans.getAdapter() != null && plans.getChildCount() == 3);
    }

    private View plan(int i) { return plans.findViewHolderForAdapterPosition(i).itemView; }

    /**
     * Returns the one plan whose text_qh is visible, or -1 if none; the assertion inside fails as
     * soon as a second visible one turns up.
     */
    private int selectedPlan() {
        int selected = -1;
        for (int i = 0; i < 3; i++)
            if (plan(i).findViewById(R.id.text_qh).getVisibility() == View.VISIBLE) {
                assertEquals(-1, selected);
                selected = i;
            }
        return selected;
    }

    /**
     * idle after the click lets posted UI work finish before the next assertion.
     */
    private void tap(int id) { page.findViewById(id).performClick(); idle(); }

    /** Pays and waits until the pay parameters have reached the app (its loading dialog closes). */
    private BackendServer.Order payAndGetOrder(int ordersBefore) {
        tap(R.id.text_kt);
        // Waits for a new order and a closed loading dialog; the new order sits at index
        // ordersBefore, so callers pass the count taken before paying.
        waitFor(() -> server.orders.size() > ordersBefore && !ShadowDialog.getLatestDialog().isShowing());
        return server.orders.get(ordersBefore);
    }

    @Test
    public void choosingAPlanAndPayingByAlipayEndsUnpaid() throws Exception {
        String token = logIn();
        openMemberTab();
        assertEquals("月度会员", ((TextView) plan(0).findViewById(R.id.text_name)).getText().toString());
        assertEquals("￥69", ((TextView) plan(1).findViewById(R.id.text_xj)).getText().toString());
        // Plan 0 starts out selected.
        assertEquals(0, selectedPlan());
        assertEquals("开通即表示同意《会员协议》\n会员权益在支付成功后生效\n积分到账后不支持退款\n",
                ((TextView) page.findViewById(R.id.text_sm)).getText().toString());
        plan(1).findViewById(R.id.relaitvie_back).performClick();
        idle();
        assertEquals(1, selectedPlan());
        tap(R.id.linear_gx);
        tap(R.id.imag_zfb);
        BackendServer.Order order = payAndGetOrder(server.orders.size());
        // The order records the plan at position 1 as packgeid "2" and imag_zfb as chargetype "1".
        assertEquals("2", order.packgeid);
        assertEquals("1", order.chargetype);
        waitFor(() -> "支付失败".equals(lastToast()));
        assertEquals("unpaid", order.status);
        assertEquals("common", server.tokens.get(token).viptype);
    }

    @Test
    public void weChatIsTheDefaultAndTheLastChosenIconPaysAndEndsUnpaid() throws Exception {
        String token = logIn();
        openMemberTab();
        tap(R.id.linear_gx);
        // No pay icon is tapped before this order, yet its chargetype is "3", the same value
        // imag_wx gives below.
        BackendServer.Order first = payAndGetOrder(server.orders.size());
        assertEquals("1", first.packgeid);
        assertEquals("3", first.chargetype);
        tap(R.id.imag_zfb);
        tap(R.id.imag_wx);
        BackendServer.Order second = payAndGetOrder(server.orders.size());
        assertEquals("3", second.chargetype);
        idle();
        // This pay path ends with no toast, unlike the imag_zfb path.
        assertNull(lastToast());
        assertEquals("unpaid", second.status);
        assertEquals("common", server.tokens.get(token).viptype);
    }

    @Test
    public void payAsksForTheTickFirstThenForLogin() {
        openMemberTab();
        int orders = server.orders.size();
        tap(R.id.text_kt);
        assertEquals("请勾选会员协议", lastToast());
        assertNull(shadowOf(home).getNextStartedActivity());
        // linear_gx toggles, so two taps tick and untick, leaving the box clear.
        tap(R.id.linear_gx);
        tap(R.id.linear_gx);
        tap(R.id.text_kt);
        assertEquals("请勾选会员协议", lastToast());
        tap(R.id.linear_gx);
        tap(R.id.text_kt);
        assertEquals("请先登录", lastToast());
        assertEquals(PhoneLogon.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Neither refusal created an order.
        assertEquals(orders, server.orders.size());
    }

    @Test
    public void offlineCopyAndPayShowTheNetworkToast() throws Exception {
        logIn();
        // The home is fully loaded before going offline, so only the member tab's request fails.
        home = HomeFragmentTest.loadedHome();
        offline();
        home.findViewById(R.id.linear_member).performClick();
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // page is found here because openMemberTab is not used in this test.
        page = HomeFragmentTest.fragmentView(home, MemberFragment.class);
        ShadowToast.reset();
        tap(R.id.linear_gx);
        tap(R.id.text_kt);
        waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void expiredTokenAtPayClearsItAndOpensLogin() {
        MyApplication.Companion.setCll(0); // a fresh process: no expiry prompt in the last second
        SpUtil.put("token", "expired");
        openMemberTab();
        tap(R.id.linear_gx);
        // Ticking sends nothing, so the token is still stored; only pay sends it, and the expired
        // reply clears it and opens PhoneLogon.
        assertEquals("expired", SpUtil.get("token", ""));
        tap(R.id.text_kt);
        waitFor(() -> "".equals(SpUtil.get("token", "")));
        assertEquals("Token已过期", lastToast());
        // The login start is read from the application's shadow.
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoneLogon.class.getName(), login.getComponent().getClassName());
    }
}
