/*
 * Tests that drive the pay-password screens of the passenger app in Robolectric, using the helpers
 * of ScreenTestBase. Each test signs in first, then opens one screen after another; each later
 * screen is started with the intent that the earlier one fired, which waitForStart returns.
 * Results are checked in four places: the toasts shown, flags in the shared preferences, the
 * server's access log, and the login answer that the running test server gives back. The last test
 * stops the server to see how the gesture switch acts when a request fails.
 */
package com.example.administrator.xiangpaopassenger;

import android.content.Intent;
import android.widget.Switch;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The numeric pay password, the gesture pay password and its switch; and their checks. */
public class PayPasswordTest extends ScreenTestBase {
    /**
     * The full path from settings to a new numeric password: the SMS code is read from the test
     * server for PHONE, then the new password is entered once and confirmed once.
     */
    @Test
    public void numericPayPasswordChangedWithSmsCode() throws Exception {
        signIn();
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_setting_paypsd);
        PaysetActivity payset = start(PaysetActivity.class, waitForStart(setting));
        assertEquals("修改数字支付密码", text(payset, R.id.tv_payset_modifypwd));
        click(payset, R.id.ll_payset_modifypwd);
        SetPayPsdActivity1 sms = start(SetPayPsdActivity1.class, waitForStart(payset));
        click(sms, R.id.tv_setpaypsd1_code);
        waitForToast("验证码发送成功");
        type(sms, R.id.et_setpaypsd1, server.smsCode(PHONE));
        click(sms, R.id.tv_setpaypsd1_next);
        waitForToast("验证码校验成功");
        ModifyPsdActivity1 first = start(ModifyPsdActivity1.class, waitForStart(sms));
        enterPassword(first, R.id.pv_modifypsd1, "654321");
        Intent confirm = waitForStart(first);
        // The first entry goes to the confirm screen as the "psd" extra, and the second entry is
        // compared with it there.
        assertEquals("654321", confirm.getStringExtra("psd"));
        ModifyPsdActivity2 second = start(ModifyPsdActivity2.class, confirm);
        enterPassword(second, R.id.pv_modifypsd2, "654321");
        waitForToast("设置成功");
        // A successful change records isSetNumber in the prefs, and all three screens of the flow
        // close.
        assertTrue(prefs().getBoolean("isSetNumber", false));
        assertTrue(sms.isFinishing() && first.isFinishing() && second.isFinishing());
        assertFalse(accessLog().contains("paypwd="));   // the pay password travels in the body
    }

    /**
     * Three separate checks: the SMS screen with no code, a second send and a wrong code; a
     * confirm that does not match; and a wrong old password on the identity check.
     */
    @Test
    public void payPasswordChecks() throws Exception {
        signIn();
        SetPayPsdActivity1 sms = start(SetPayPsdActivity1.class);
        click(sms, R.id.tv_setpaypsd1_next);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(sms, R.id.tv_setpaypsd1_code);
        waitForToast("验证码发送成功");
        click(sms, R.id.tv_setpaypsd1_code);   // again before the countdown is over: no second code, no second timer
        waitFor(() -> text(sms, R.id.tv_setpaypsd1_code).equals("59s"));
        // A split with limit -1 keeps trailing empty pieces, so the count of pieces minus one is
        // the number of "getCode" requests. For example, "x getCode" splits into 2 pieces, which
        // gives 1.
        assertEquals(1, accessLog().split("getCode", -1).length - 1);
        // The code chosen always differs from the real one: "1111" when the server sent "0000",
        // and "0000" otherwise.
        String wrong = server.smsCode(PHONE).equals("0000") ? "1111" : "0000";
        type(sms, R.id.et_setpaypsd1, wrong);
        click(sms, R.id.tv_setpaypsd1_next);
        waitForToast("验证码校验失败");
        assertNull(shadowOf(sms).getNextStartedActivity());

        // The confirm screen is started directly with "psd" 654321; the entry 654320 differs only
        // in its last digit.
        ModifyPsdActivity2 confirm = start(ModifyPsdActivity2.class, intent(ModifyPsdActivity2.class).putExtra("psd", "654321"));
        enterPassword(confirm, R.id.pv_modifypsd2, "654320");
        assertEquals("两次密码不同", ShadowToast.getTextOfLatestToast());

        ModifyPsdActivity1 identity = start(ModifyPsdActivity1.class, intent(ModifyPsdActivity1.class).putExtra("from", "gesture"));
        enterPassword(identity, R.id.pv_modifypsd1, "111111");   // a wrong old password
        waitForToast("支付密码错误");
        assertNull(shadowOf(identity).getNextStartedActivity());
    }

    /**
     * The gesture is set up from the balance screen, behind the identity check with PASSWORD. The
     * drawn points 1, 2, 3, 6, 9 reach the second pad as the extra "12369".
     */
    @Test
    public void gesturePasswordDrawnTwiceAndStored() throws Exception {
        signIn();
        AccountBalanceActivity balance = start(AccountBalanceActivity.class);
        click(balance, R.id.account);
        click(balance, R.id.tv_balance_psdset);
        PaysetActivity payset = start(PaysetActivity.class, waitForStart(balance));
        click(payset, R.id.ll_payset_modifygesturepsd);
        ModifyPsdActivity1 identity = start(ModifyPsdActivity1.class, waitForStart(payset));
        enterPassword(identity, R.id.pv_modifypsd1, PASSWORD);
        waitForToast("验证成功");
        GesturePayActivity draw = start(GesturePayActivity.class, waitForStart(identity));
        drawGesture(draw, 1, 2, 3, 6, 9);
        Intent again = waitForStart(draw);
        assertEquals("12369", again.getStringExtra("gesturepsd"));
        GesturePayActivity1 confirm = start(GesturePayActivity1.class, again);
        drawGesture(confirm, 1, 2, 3, 6, 9);
        waitForToast("设置成功");
        // Both gesture flags are set in the prefs, and the server's login answer also reports the
        // gesture as opened.
        assertTrue(prefs().getBoolean("isSetGesture", false) && prefs().getBoolean("isOpenGesture", false));
        assertTrue(identity.isFinishing() && draw.isFinishing() && confirm.isFinishing());
        assertFalse(accessLog().contains("paypwd=") || accessLog().contains("gesturepwd="));   // both in the body
        assertTrue(login().getBoolean("gesturepwdOpened"));
    }

    @Test
    public void gestureChecks() throws Exception {
        signIn();
        GesturePayActivity draw = start(GesturePayActivity.class, intent(GesturePayActivity.class).putExtra("from", "payset"));
        drawGesture(draw);   // a touch that meets no point gives no pattern
        // The condition is true at once, so this is only a wait step before checking that no
        // screen was started.
        waitFor(() -> true);
        assertNull(shadowOf(draw).getNextStartedActivity());

        GesturePayActivity1 confirm = start(GesturePayActivity1.class, intent(GesturePayActivity1.class)
                .putExtra("from", "psdset").putExtra("price", 0.0).putExtra("gesturepsd", "12369"));
        drawGesture(confirm, 1, 5, 9);
        assertEquals("两次密码不同", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void gesturePaymentTurnedOnAndOff() throws Exception {
        signIn();
        PaysetActivity payset = start(PaysetActivity.class);
        Switch sw = (Switch) payset.findViewById(R.id.switch_payset);
        assertFalse(sw.isChecked());
        sw.performClick();
        waitForToast("开启成功");
        assertTrue(prefs().getBoolean("isOpenGesture", false));
        assertTrue(login().getBoolean("gesturepwdOpened"));
        sw.performClick();
        waitForToast("关闭成功");
        // A default of true means that a missing key fails this check instead of passing it.
        assertFalse(prefs().getBoolean("isOpenGesture", true));
        assertFalse(login().getBoolean("gesturepwdOpened"));
        // With the server stopped, the third toggle fails and must show the network error toast.
        server.stop();
        toast(() -> sw.performClick(), "网络异常");   // the switch goes back to the saved state, off
        assertFalse(sw.isChecked() || prefs().getBoolean("isOpenGesture", true));
    }

    /** The seeded user's login answer, as the server gives it now. */
    private static JSONObject login() throws Exception {
        // The answer comes from ScreenTestBase's get; the tests read gesturepwdOpened from it to
        // see the server's copy of the switch.
        return get("user/login?account=" + PHONE + "&password=" + PASSWORD);
    }
}
