/*
 * Tests Logon's phone-number screen. With READ_PHONE_STATE granted it reads the device's line
 * number; without it, it asks for the permission. When no number is found it falls back to
 * PhoneLogon after a delay. Its WeChat button starts WXEntryActivity, whose result hands a code on
 * to PhoneLogon. Each test sets the permission and the TelephonyManager shadow's line number
 * before opening Logon, because the screen reads them as it opens.
 */
package com.quaratra.hbdigital;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import com.quaratra.hbdigital.ui.activity.Logon;
import com.quaratra.hbdigital.ui.activity.PhoneLogon;
import com.quaratra.hbdigital.wxapi.WXEntryActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The phone-number screen and WeChat login on Logon. */
public class LogonTest extends AppTest {
    private static void lineNumber(String number) {
        // The number is set on the application's TelephonyManager shadow; null stands for a device
        // that reports none.
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setLine1Number(number);
    }

    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        // Returns the class name of the next started activity, or null when none is queued, so a
        // second call can prove that no extra start happened.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void withPermissionShowsTheLineNumber() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        lineNumber("13812345678");
        Logon a = open(Logon.class);
        assertEquals("13812345678", ((TextView) a.findViewById(R.id.text_phone)).getText().toString());
        assertEquals("检测到手机号: 13812345678", ShadowToast.getTextOfLatestToast());
        // With the permission already granted, no request is made.
        assertNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void withoutLineNumberTellsAndOpensSmsLoginAfterThreeSeconds() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        lineNumber(null);
        Logon a = open(Logon.class);
        assertEquals("无法获取手机号，验证码登录", ShadowToast.getTextOfLatestToast());
        // idleFor advances the main looper's clock: nothing has started at 2.9 s, and by 3.1 s
        // PhoneLogon has started exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(started(a));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(PhoneLogon.class.getName(), started(a));
        assertNull(started(a));
    }

    @Test
    public void withoutPermissionAsksThenReadsOnGrantOrTellsOnDenial() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
        lineNumber("13812345678");
        Logon a = open(Logon.class);
        ShadowActivity.PermissionsRequest ask = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[] {READ_PHONE_STATE}, ask.requestedPermissions);
        TextView phone = a.findViewById(R.id.text_phone);
        String before = phone.getText().toString();
        // Calls the callback directly with the request's own code and permissions, as the system
        // would after a denial.
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("需要电话权限以获取手机号", ShadowToast.getTextOfLatestToast());
        // A denial leaves the phone text as it was.
        assertEquals(before, phone.getText().toString());
        // The grant is set in the shadow before the granted callback, because the number is read
        // at that moment.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        a.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("13812345678", phone.getText().toString());
    }

    @Test
    public void otherPhoneOpensSmsLoginAndGetNumberAsksAgain() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(READ_PHONE_STATE);
        Logon a = open(Logon.class);
        ShadowActivity.PermissionsRequest first = shadowOf(a).getLastRequestedPermission();
        a.findViewById(R.id.linear_yzm).performClick();
        assertEquals(PhoneLogon.class.getName(), started(a));
        a.findViewById(R.id.text_sczp).performClick();
        // A different request object proves text_sczp asked for the permission again.
        assertTrue(first != shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void weChatLoginNeedsNoTickAndHandsTheCodeToPhoneLogin() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE);
        lineNumber("13812345678");
        Logon a = open(Logon.class);
        a.findViewById(R.id.linear_wxdl).performClick();
        // This start is read from the application's shadow rather than from the activity's.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // WXEntryActivity is built with that intent, and the PhoneLogon start it makes is then
        // opened in turn.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        Intent login = shadowOf(entry).getNextStartedActivity();
        assertEquals(PhoneLogon.class.getName(), login.getComponent().getClassName());
        PhoneLogon phoneLogon = open(PhoneLogon.class, login);
        // PhoneLogon finishes once its login completes, so the test waits for that before reading
        // the stored login.
        waitFor(phoneLogon::isFinishing);
        assertTrue(PhoneLogonTest.storedLogin().startsWith("wx:wxcode-"));
    }
}
