/*
 * Drives the account screens end to end against the test backend and the app's shared preferences,
 * checking both what the screens show and what the server stored. Each flow starts an activity,
 * types into its fields and clicks. It then takes the intent that activity fired from waitForStart
 * and starts the next screen with it, so the screens run in the same order a user would see them.
 * passwordForm, submitLogin, logIn and warningThenLogin are the shared steps that the tests chain
 * together. Tests that need an existing account use PHONE and PASSWORD; the registration flows use
 * NEW_PHONE.
 */
package com.example.administrator.xiangpaopassenger;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.example.administrator.xiangpaopassenger.application.MyApplication;
import com.example.administrator.xiangpaopassenger.fragment.XiaDanFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, reset the password, verify the real name, log out, be logged out by the server;
 *  and the input checks of registration, login and the ID card. */
public class AccountTest extends ScreenTestBase {
    /**
     * A number the server treats as free: typing it gives "账号可用", and its reset is refused as
     * unregistered.
     */
    static final String NEW_PHONE = "13700000000";

    /**
     * Registers NEW_PHONE through the login screen's link, then proves the account works by
     * logging in to MainActivity.
     */
    @Test
    public void registerCreatesAnAccountThatLogsIn() throws Exception {
        passwordForm(R.id.tv_login_register, "注册", NEW_PHONE, "abc123", "注册成功");
        assertEquals(MainActivity.class.getName(), logIn(NEW_PHONE, "abc123").getComponent().getClassName());
        // The default is true, so this passes only if the app itself stored false for the new,
        // unverified account.
        assertFalse(prefs().getBoolean("realname", true));
    }

    @Test
    public void logInFillsPrefsSetsAliasAndOpensOrderTab() throws Exception {
        loadBaseData();
        Intent next = logIn(PHONE, PASSWORD);
        // "1" is the id of the PHONE account; the same id is used for user/getUserById below.
        assertEquals("1", prefs().getString("id", ""));
        assertEquals(PHONE, prefs().getString("phone", ""));
        // Both defaults are false, so both flags must have been written as true by the login.
        assertTrue(prefs().getBoolean("realname", false) && prefs().getBoolean("isSetNumber", false));
        // isOpenGesture defaults to true and must have been stored as false; deviceid must have
        // been stored non-empty.
        assertFalse(prefs().getBoolean("isOpenGesture", true) || prefs().getString("deviceid", "").isEmpty());
        assertEquals("200", get("user/getUserById?userId=1").getString("msg")); // the stored token is accepted
        // The push alias is set after the login's start intent fires, so it is polled rather than
        // asserted at once.
        waitFor(() -> PHONE.equals(JPushInterface.alias));
        MainActivity main = start(MainActivity.class, next);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
    }

    @Test
    public void resetPasswordThenTheNewOneLogsIn() throws Exception {
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_setting_updatepassword);
        // From settings, ForgetActivity opens with the title "修改密码". passwordForm below then
        // reaches the same screen through the login link, where it is titled "忘记密码".
        assertEquals("修改密码", text(start(ForgetActivity.class, waitForStart(setting)), R.id.tv_forget_title));
        passwordForm(R.id.tv_login_forget, "忘记密码", PHONE, "654321", "修改成功");
        // After the reset only "654321" works for PHONE for the rest of this test.
        assertEquals(MainActivity.class.getName(), logIn(PHONE, "654321").getComponent().getClassName());
    }

    @Test
    public void verifyRealNameFromTheMainScreenDialog() throws Exception {
        loadBaseData();
        // The account is new, so it is not verified. MainActivity therefore opens with the
        // real-name dialog.
        passwordForm(R.id.tv_login_register, "注册", NEW_PHONE, PASSWORD, "注册成功");
        MainActivity main = start(MainActivity.class, logIn(NEW_PHONE, PASSWORD));
        dialog("实名认证后才能下单").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        RealnameActivity realname = start(RealnameActivity.class, waitForStart(main));
        type(realname, R.id.et_realname_name, "王小明");
        type(realname, R.id.et_realname_idcard, "11010519491231002x");
        // The ID number ends in a lowercase "x", which the check accepts.
        toast(() -> click(realname, R.id.tv_realname_commit), "认证成功");
        assertTrue(realname.isFinishing() && prefs().getBoolean("realname", false));
        JSONObject user = get("user/getUserById?userId=" + prefs().getString("id", "")).getJSONObject("user");
        assertTrue(user.getBoolean("approved"));
        assertEquals("王小明", user.getString("name"));
        assertFalse(accessLog().contains("idcard="));   // the ID number travels in the body
    }

    @Test
    public void logOutClearsPrefsAndOrderStateAndOpensLogin() throws Exception {
        signIn();
        MainActivity main = start(MainActivity.class);
        // Each piece of order state is set away from its reset value (for example, distance goes
        // from 0 to 12.5), so the logout's reset can be seen in the asserts below.
        MyApplication.carNumberList.set(1, 2);
        MyApplication.extraFreightList.get(0).setSelect(true);
        MyApplication.upfloornum = "3";
        XiaDanFragment.type = "move";
        XiaDanFragment.distance = 12.5;
        click(main, R.id.ll_main_tab3);
        // Settings is reached from the "my" tab (ll_main_tab3), through the static myFragment's
        // settings row.
        MainActivity.myFragment.getView().findViewById(R.id.tv_my_setting).performClick();
        SettingActivity setting = start(SettingActivity.class, waitForStart(main));
        click(setting, R.id.tv_setting_logout);
        dialog("确定退出登录？").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), waitForStart(setting).getComponent().getClassName());
        // Logging out finishes both the settings screen and the main screen beneath it, not only
        // the top one.
        assertTrue(setting.isFinishing() && main.isFinishing());
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(Arrays.asList(0, 0, 0, 0), MyApplication.carNumberList);
        assertFalse(MyApplication.extraFreightList.get(0).isSelect());
        assertEquals("0", MyApplication.upfloornum);
        assertEquals("freight", XiaDanFragment.type);
        assertEquals(0, XiaDanFragment.distance, 0);
        assertTrue(MyApplication.listAddress.isEmpty());
        // The alias is cleared to "" asynchronously, like it is set at login.
        waitFor(() -> "".equals(JPushInterface.alias));
    }

    @Test
    public void serverLogsOutMissingTokenFrozenAccountAndOtherDevice() throws Exception {
        signIn();
        MainActivity signedIn = start(MainActivity.class);
        // A push message whose text is "another-device" ends the session while MainActivity is
        // showing.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_MESSAGE, "another-device"));
        assertEquals("账号在其他设备登录，需重新登录", warningThenLogin(signedIn));

        // warningThenLogin has already checked that prefs are empty, so this MainActivity starts
        // without a token; the server's reason for that is the app-update message.
        assertEquals("应用更新需重新登录", warningThenLogin(start(MainActivity.class)));

        // commit() writes synchronously, so the stored user 2 session is in place before
        // MainActivity starts and asks the server.
        prefs().edit().putString("id", "2").putString("phone", "13900000000").putString("token", "token-13900000000")
                .putString("deviceid", "d2").putBoolean("realname", true).commit();
        assertEquals("账号已被冻结", warningThenLogin(start(MainActivity.class)));
    }

    @Test
    public void loginRejectsEmptyFieldsAndShowsTheServerReason() throws Exception {
        // An empty password is refused with the empty-fields message. A wrong one gets the
        // server's reason, "密码错误".
        toast(() -> submitLogin(PHONE, ""), "账号密码不能为空");
        toast(() -> submitLogin(PHONE, "wrong1"), "密码错误");
        // A failed login must leave nothing in prefs.
        assertTrue(prefs().getAll().isEmpty());
    }

    @Test
    public void registrationChecksPhoneCodeAndPasswords() throws Exception {
        // The "key" extra picks the mode: "register" here, "forget" in
        // resetRefusesAnUnregisteredPhone.
        ForgetActivity f = start(ForgetActivity.class, intent(ForgetActivity.class)
                .putExtra("key", "register"));
        // Seven digits are too short for both the code request and the submit.
        type(f, R.id.et_forget_username, "1370000");
        toast(() -> click(f, R.id.tv_forget_getVerify), "请输入正确手机号");
        toast(() -> click(f, R.id.bt_forget_commit), "账号输入错误");
        // Typing a full phone number is enough to trigger the server's registration check and its
        // toast.
        toast(() -> type(f, R.id.et_forget_username, PHONE), "账号已注册");
        toast(() -> click(f, R.id.tv_forget_getVerify), "账号已注册");
        toast(() -> click(f, R.id.bt_forget_commit), "该账号已注册");
        toast(() -> type(f, R.id.et_forget_username, NEW_PHONE), "账号可用");
        // The submit checks run in this order: verification code, password, length, confirmation,
        // match, and only then the server's code check. The steps below walk through each one.
        toast(() -> click(f, R.id.bt_forget_commit), "请输入验证码");
        type(f, R.id.et_forget_verify, "0000");
        toast(() -> click(f, R.id.bt_forget_commit), "请输入密码");
        type(f, R.id.et_forget_password, "12345");
        // "12345" has five characters and is refused; the six-character "123456" below passes this
        // check.
        toast(() -> click(f, R.id.bt_forget_commit), "密码必须大于6位");
        type(f, R.id.et_forget_password, "123456");
        toast(() -> click(f, R.id.bt_forget_commit), "请确认密码");
        type(f, R.id.et_forget_password_sure, "123457");
        toast(() -> click(f, R.id.bt_forget_commit), "两次密码输入不同");
        type(f, R.id.et_forget_password_sure, "123456");
        // "0000" is not the code the server issued, so the server refuses and the form stays open.
        toast(() -> click(f, R.id.bt_forget_commit), "验证码错误");
        assertFalse(f.isFinishing());
        server.stop();   // a failed code request is told, and the button can be used again
        toast(() -> click(f, R.id.tv_forget_getVerify), "网络异常");
        // After the failure the button shows its idle text again instead of a countdown.
        assertEquals("获取验证码", text(f, R.id.tv_forget_getVerify));
    }

    @Test
    public void resetRefusesAnUnregisteredPhone() throws Exception {
        ForgetActivity f = start(ForgetActivity.class, intent(ForgetActivity.class)
                .putExtra("key", "forget"));
        toast(() -> type(f, R.id.et_forget_username, NEW_PHONE), "账号尚未注册");
        toast(() -> click(f, R.id.tv_forget_getVerify), "账号未注册");
        toast(() -> click(f, R.id.bt_forget_commit), "账号未注册");
        // Because the phone was refused before any code was sent, the server holds no SMS code for
        // it.
        assertEquals(null, server.smsCode(NEW_PHONE));
    }

    @Test
    public void realNameChecksTheNameAndTheIdCard() throws Exception {
        RealnameActivity r = start(RealnameActivity.class);
        String[][] cases = {
                {"A", "11010519491231002X", "请输入正确姓名"},
                {"王小明", "11010519491231002", "请输入正确身份证号码"},    // 17 characters
                {"王小明", "11010519900230001X", "请输入正确身份证号码"},   // 30 February
                {"王小明", "110105209912310010", "请输入正确身份证号码"},   // born in the future
                {"王小明", "110101199003070012", "请输入正确身份证号码"},   // check digit should be 1
                {"王小明", "1101011990030700X1", "请输入正确身份证号码"}};  // letter among the first 17
        // Every case goes through the same screen, so each one overwrites both fields before
        // submitting.
        for (String[] c : cases) {
            type(r, R.id.et_realname_name, c[0]);
            type(r, R.id.et_realname_idcard, c[1]);
            toast(() -> click(r, R.id.tv_realname_commit), c[2]);
        }
        server.stop();   // a failed submission is told
        type(r, R.id.et_realname_name, "王小明");
        type(r, R.id.et_realname_idcard, "11010519491231002x");
        toast(() -> click(r, R.id.tv_realname_commit), "网络异常");
        // The screen stays open after a network failure, so the user can submit again.
        assertFalse(r.isFinishing());
    }

    /** Follows LoginActivity's link to ForgetActivity (register or forgotten password, shown by its title),
     *  fills the form with the SMS code and the new password, and submits it. */
    private void passwordForm(int link, String title, String phone, String password, String done) throws Exception {
        // Starts from LoginActivity, so this covers the login screen's link as well as the form.
        LoginActivity login = start(LoginActivity.class);
        click(login, link);
        ForgetActivity f = start(ForgetActivity.class, waitForStart(login));
        assertEquals(title, text(f, R.id.tv_forget_title));
        toast(() -> type(f, R.id.et_forget_username, phone), "账号可用");
        toast(() -> click(f, R.id.tv_forget_getVerify), "验证码发送成功");
        // Uses the code the server generated for this phone, so the submit passes the server's
        // code check.
        type(f, R.id.et_forget_verify, server.smsCode(phone));
        type(f, R.id.et_forget_password, password);
        type(f, R.id.et_forget_password_sure, password);
        toast(() -> click(f, R.id.bt_forget_commit), done);
        // The form closes itself on success.
        assertTrue(f.isFinishing());
        assertFalse(accessLog().contains("password="));   // the new password travels in the body
    }

    /**
     * Returns without waiting, so callers can check toasts; logIn adds the wait for the next
     * screen.
     */
    private LoginActivity submitLogin(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_login_username, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.bt_login);
        return login;
    }

    private Intent logIn(String phone, String password) throws Exception {
        return waitForStart(submitLogin(phone, password));
    }

    /** Waits for MainActivity's "警告" dialog, confirms it and checks that the login screen opens; returns the reason. */
    private String warningThenLogin(MainActivity main) throws Exception {
        AlertDialog warning = dialog("警告");
        String reason = shadowOf(warning).getMessage().toString();
        // The session is cleared before the user confirms the warning, not when the button is
        // pressed.
        assertTrue(prefs().getAll().isEmpty());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming opens LoginActivity from the given MainActivity, which finishes.
        assertEquals(LoginActivity.class.getName(), waitForStart(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        return reason;
    }
}
