/*
 * Tests PhoneLogon's SMS code sending and countdown, its input checks, SMS login, one-key login
 * and WeChat login against the test backend. screen registers a Logins listener on the default
 * EventBus before opening the activity, so the event the screen posts on a successful login is
 * recorded. assertLoggedIn waits for the screen to finish, checks that the stored token belongs to
 * an account whose login has the expected prefix, and that exactly one event of type "1" arrived.
 * type, tap and storedLogin are package-level statics for use by other tests.
 */
package com.quaratra.hbdigital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import com.quaratra.hbdigital.eventbus.PhoneLogonEventBus1;
import com.quaratra.hbdigital.ui.activity.PhoneLogon;
import com.quaratra.hbdigital.utils.SpUtil;
import com.quaratra.hbdigital.wxapi.WXEntryActivity;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** SMS, one-key and WeChat login on PhoneLogon. */
public class PhoneLogonTest extends AppTest {
    /** Hears what the my page hears after a login. */
    public static class Logins {
        /**
         * Event types in arrival order.
         */
        final List<String> types = new ArrayList<>();
        @Subscribe public void on(PhoneLogonEventBus1 e) { types.add(e.type); }
    }

    private final Logins logins = new Logins();

    static void type(Activity a, int id, String text) { ((TextView) a.findViewById(id)).setText(text); }

    /**
     * Idles after the click so toasts and views changed on the main thread can be read at once.
     */
    static void tap(Activity a, int id) { a.findViewById(id).performClick(); idle(); }

    /** The server's account for the stored token's login, or null. */
    static String storedLogin() {
        // With no token stored, the empty default finds no user and the method returns null.
        backend.BackendServer.User u = server.tokens.get(SpUtil.get("token", ""));
        return u == null ? null : u.login;
    }

    private PhoneLogon screen() {
        EventBus.getDefault().register(logins);
        return open(PhoneLogon.class);
    }

    private void assertLoggedIn(PhoneLogon a, String loginPrefix) {
        waitFor(a::isFinishing);
        // The login is the failure message; a null login makes this line throw instead.
        assertTrue(storedLogin(), storedLogin().startsWith(loginPrefix));
        // Exactly one event, of type "1", must have been posted.
        assertEquals(List.of("1"), logins.types);
    }

    @Test
    public void smsCodeThenLoginSavesTokenAnnouncesAndCloses() {
        PhoneLogon a = screen();
        String phone = newPhone();
        type(a, R.id.edit_phone, phone);
        tap(a, R.id.text_fsyzm);
        waitFor(() -> "发送成功".equals(lastToast()));
        idle();
        TextView send = a.findViewById(R.id.text_fsyzm);
        // The countdown may already have ticked once when it is read, so both 60s and 59s are
        // accepted.
        assertTrue(send.getText().toString(), send.getText().toString().matches("(60|59)s"));
        assertFalse(send.isClickable());
        // The code the server generated for this phone; tapping linear_gx ticks the agreement box,
        // which login requires.
        type(a, R.id.edit_code, server.lastCode(phone));
        tap(a, R.id.linear_gx);
        tap(a, R.id.text_sczp);
        assertLoggedIn(a, "sms:" + phone);
        // The server discards a code once it has been used.
        assertNull(server.lastCode(phone));
    }

    @Test
    public void sendCodeCountsDownSixtySecondsThenOffersResend() {
        PhoneLogon a = screen();
        type(a, R.id.edit_phone, newPhone());
        tap(a, R.id.text_fsyzm);
        waitFor(() -> "发送成功".equals(lastToast()));
        TextView send = a.findViewById(R.id.text_fsyzm);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // 30 seconds in, the label shows 30s or 29s depending on whether the first tick has
        // already run.
        assertTrue(send.getText().toString(), send.getText().toString().matches("(30|29)s"));
        // 61 seconds in total passes the 60-second countdown, so the button offers a resend and is
        // clickable again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isClickable());
    }

    @Test
    public void sendCodeRefusesEmptyShortAndMalformedPhone() {
        PhoneLogon a = screen();
        tap(a, R.id.text_fsyzm);
        assertEquals("请输入手机号", lastToast());
        type(a, R.id.edit_phone, "1390000");
        tap(a, R.id.text_fsyzm);
        // A 7-digit number fails the length check locally, so no code is requested.
        assertEquals("请正确输入11位手机号", lastToast());
        assertNull(server.lastCode("1390000"));
        // Eleven digits pass the local checks; the server rejects the leading 2, and the button
        // keeps its label because no countdown started.
        type(a, R.id.edit_phone, "23900000000");
        tap(a, R.id.text_fsyzm);
        waitFor(() -> "手机号格式不正确".equals(lastToast()));
        assertEquals("获取验证码", ((TextView) a.findViewById(R.id.text_fsyzm)).getText().toString());
    }

    @Test
    public void loginChecksPhoneCodeAndTickThenShowsServerRefusal() throws Exception {
        PhoneLogon a = screen();
        // Each row gives a phone, a code and the toast expected. They follow the order of the
        // checks: empty phone, short phone, empty code, 5-digit code, then valid input with the
        // agreement box unticked.
        String[][] steps = {
                {"", "123456", "请输入手机号"}, {"1390000", "123456", "请正确输入11位手机号"},
                {"13900000000", "", "请输入验证码"}, {"13900000000", "12345", "请正确输入验证码"},
                {"13900000000", "123456", "请勾选协议"}};
        for (String[] s : steps) {
            type(a, R.id.edit_phone, s[0]);
            type(a, R.id.edit_code, s[1]);
            tap(a, R.id.text_sczp);
            assertEquals(s[2], lastToast());
        }
        String phone = newPhone();
        // The code is requested straight from the server so the test knows it and can type a
        // different one.
        post(com.quaratra.hbdigital.net.NetConst.INSTANCE.getGETCODE(), new org.json.JSONObject().put("mobile", phone));
        // Guarantees a wrong code even if the server happened to issue 000000.
        String wrong = server.lastCode(phone).equals("000000") ? "111111" : "000000";
        type(a, R.id.edit_phone, phone);
        type(a, R.id.edit_code, wrong);
        tap(a, R.id.linear_gx);
        tap(a, R.id.text_sczp);
        waitFor(() -> "验证码错误".equals(lastToast()));
        assertFalse(a.isFinishing());
        assertEquals("", SpUtil.get("token", ""));
        // A refused login leaves the screen open, stores no token and posts no event.
        assertTrue(logins.types.isEmpty());
    }

    @Test
    public void offlineSendCodeSmsAndOneKeyLoginEachCloseTheDialogAndSaySo() throws Exception {
        PhoneLogon a = screen();
        type(a, R.id.edit_phone, newPhone());
        type(a, R.id.edit_code, "123456");
        tap(a, R.id.linear_gx);
        offline();
        // Send code, SMS login and one-key login each fail with the network toast and close their
        // loading dialog; ShadowToast.reset keeps an earlier toast from satisfying waitFor.
        for (int id : new int[] {R.id.text_fsyzm, R.id.text_sczp, R.id.linear_yzm}) {
            ShadowToast.reset();
            tap(a, id);
            waitFor(() -> "网络异常，请稍后重试".equals(lastToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
        // The failed send left the button without a countdown.
        assertEquals("获取验证码", ((TextView) a.findViewById(R.id.text_fsyzm)).getText().toString());
        assertFalse(a.isFinishing());
    }

    @Test
    public void oneKeyLoginNeedsTickThenTradesCarrierTokenForLogin() {
        PhoneLogon a = screen();
        tap(a, R.id.linear_yzm);
        assertEquals("请勾选协议", lastToast());
        assertEquals("", SpUtil.get("token", ""));
        tap(a, R.id.linear_gx);
        tap(a, R.id.linear_yzm);
        // One-key login exchanges a carrier token for an account whose login starts with
        // carrier:onekey-.
        assertLoggedIn(a, "carrier:onekey-");
    }

    @Test
    public void weChatLoginNeedsTickThenTradesAuthCodeForLogin() {
        PhoneLogon a = screen();
        tap(a, R.id.linear_wxdl);
        assertEquals("请勾选协议", lastToast());
        // Without the tick no activity is started through the application.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        tap(a, R.id.linear_gx);
        tap(a, R.id.linear_wxdl);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building WXEntryActivity with that intent plays WeChat's answer; the entry screen
        // finishes itself and the auth code completes the login on PhoneLogon.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
        assertLoggedIn(a, "wx:wxcode-");
    }
}
