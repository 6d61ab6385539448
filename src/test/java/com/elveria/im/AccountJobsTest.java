/*
 * Robolectric tests that drive the login, register and forgot-password screens through typed input
 * and clicks. They then check the toasts shown, the activities started, the stored config
 * preferences and the state kept by server. The config, str and toast helpers read the app's
 * private config preferences, string resources and latest toast text. Each form-check test fixes
 * one field at a time, so the screen's validation messages appear in the order it checks them.
 */
package com.elveria.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import com.elveria.im.constant.SealConst;
import com.elveria.im.server.SealAction;
import com.elveria.im.server.network.async.OnDataListener;
import com.elveria.im.server.response.SendCodeResponse;
import com.elveria.im.ui.activity.ForgetPasswordActivity;
import com.elveria.im.ui.activity.LoginActivity;
import com.elveria.im.ui.activity.MainActivity;
import com.elveria.im.ui.activity.MyWalletActivity;
import com.elveria.im.ui.activity.RegisterActivity;
import com.elveria.im.ui.fragment.MineFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, register, reset the login password and the rules of their forms. */
public class AccountJobsTest extends AppTest {

    private SharedPreferences config() {
        // The private file where the tests find the stored login under the SealConst keys.
        return app.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    private String str(int id) {
        return app.getString(id);
    }

    private static String toast() {
        // Only the latest toast is returned, so each check must come straight after the action
        // that raised it.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void job1_launcherIsLoginAndOpensTheMeScreen() {
        assertTrue(app instanceof SampleApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, launch);
        type(login, R.id.login_phone, "13800000001");
        type(login, R.id.login_password, "123456");
        click(login, R.id.login_button);
        MainActivity main = open(MainActivity.class, startedBy(login));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MineFragment);
        assertEquals("用户ID：23001", text(main, R.id.userCode));
    }

    @Test
    public void job2_loginIsStoredAndAStoredLoginGoesStraightOn() {
        loginAs("13800000002", "123456");
        SharedPreferences sp = config();
        // After a login, the user id, phone, nickname and group-chat code are stored under their
        // SealConst keys.
        assertEquals("10002", sp.getString(SealConst.LOGIN_ID, null));
        assertEquals("13800000002", sp.getString(SealConst.LOGIN_PHONE, null));
        assertEquals("小红", sp.getString(SealConst.LOGIN_NAME, null));
        assertEquals("xiaohong02", sp.getString(SealConst.GROUPCHATCODE, null));
        // Logging out of RongIM while keeping the preferences makes LoginActivity forward straight
        // to MainActivity, finish itself and reconnect as the stored user.
        RongIM.getInstance().logout();
        LoginActivity again = open(LoginActivity.class);
        assertEquals(MainActivity.class.getName(), startedBy(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals("10002", RongIM.getInstance().getCurrentUserId());
        // a stored login the server no longer knows is dropped
        sp.edit().putString(SealConst.LOGIN_TOKEN, "stale").commit();
        LoginActivity stale = open(LoginActivity.class);
        // The expired-login toast appears, the stored token is cleared to empty, and no screen is
        // started.
        waitToast("登录已失效，请重新登录");
        assertEquals("", sp.getString(SealConst.LOGIN_TOKEN, ""));
        assertNull(shadowOf(stale).getNextStartedActivity());
    }

    @Test
    public void job3_registerWithSmsCode() throws Exception {
        // Walks the whole registration. The protocol link opens MyWalletActivity with urlType 4, a
        // code is requested and read back from server, and the form is submitted with the protocol
        // box ticked.
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_register);
        RegisterActivity reg = open(RegisterActivity.class, startedBy(login));
        click(reg, R.id.tv_protocol);
        Intent agreement = startedBy(reg);
        assertEquals(MyWalletActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals(4, agreement.getIntExtra("urlType", 0));
        type(reg, R.id.reg_phone, "13900000009");
        click(reg, R.id.reg_getcode);
        waitToast(str(R.string.messge_send));
        type(reg, R.id.reg_code, server.lastSmsCode("13900000009"));
        type(reg, R.id.reg_username, "小新");
        type(reg, R.id.reg_password, "abc123");
        ((CheckBox) reg.findViewById(R.id.checkbox_protocol)).setChecked(true);
        click(reg, R.id.reg_button);
        waitToast(str(R.string.register_success));
        assertTrue(reg.isFinishing());
        // Logging in through SealAction with the new credentials shows the account now exists with
        // the chosen nickname.
        assertEquals("小新", new SealAction(app).login("13900000009", "abc123").getResult().getNickname());
    }

    @Test
    public void job4_resetPasswordFillsTheLoginScreen() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.login_forget);
        // The reset screen is opened from the intent that LoginActivity started, so its result can
        // be handed back to LoginActivity later in the test.
        Intent request = startedBy(login);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, request);
        type(forget, R.id.forget_phone, "13800000004");
        click(forget, R.id.forget_getcode);
        waitToast(str(R.string.messge_send));
        type(forget, R.id.forget_code, server.lastSmsCode("13800000004"));
        type(forget, R.id.forget_password, "newpass1");
        type(forget, R.id.forget_password1, "newpass1");
        click(forget, R.id.forget_button);
        waitToast(str(R.string.update_success));
        assertTrue(forget.isFinishing());
        ShadowActivity result = shadowOf(forget);
        // The result code is 1002. Passing it with its data to receiveResult checks that
        // LoginActivity fills both the phone and password fields.
        assertEquals(1002, result.getResultCode());
        shadowOf(login).receiveResult(request, 1002, result.getResultIntent());
        assertEquals("13800000004", text(login, R.id.login_phone));
        assertEquals("newpass1", text(login, R.id.login_password));
        // Logging in with the new password reaches the main screen, showing the account's
        // nickname.
        click(login, R.id.login_button);
        assertEquals("小李", text(open(MainActivity.class, startedBy(login)), R.id.mine_name));
    }

    @Test
    public void loginFormChecks() {
        LoginActivity login = open(LoginActivity.class);
        // Messages come in this order: empty phone, invalid phone, empty password, then the
        // server's wrong-password answer.
        click(login, R.id.login_button);
        assertEquals(str(R.string.phone_number_is_null), toast());
        type(login, R.id.login_phone, "1380000");
        click(login, R.id.login_button);
        assertEquals(str(R.string.Illegal_phone_number), toast());
        type(login, R.id.login_phone, "13800000001");
        click(login, R.id.login_button);
        assertEquals(str(R.string.password_is_null), toast());
        type(login, R.id.login_password, "000000");
        click(login, R.id.login_button);
        waitToast("密码错误");
        // A refused login starts no screen and stores no token.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", config().getString(SealConst.LOGIN_TOKEN, ""));
    }

    @Test
    public void registerFormChecks() {
        RegisterActivity reg = open(RegisterActivity.class);
        // Requesting a code checks the phone first: an empty phone, then a number the format check
        // rejects.
        click(reg, R.id.reg_getcode);
        assertEquals(str(R.string.phone_number_is_null), toast());
        type(reg, R.id.reg_phone, "2390000000");
        click(reg, R.id.reg_getcode);
        assertEquals(str(R.string.Illegal_phone_number), toast());
        // Submitting checks the protocol box first, then the phone, then the name.
        click(reg, R.id.reg_button);
        assertEquals(str(R.string.check_protocol), toast());
        ((CheckBox) reg.findViewById(R.id.checkbox_protocol)).setChecked(true);
        click(reg, R.id.reg_button);
        assertEquals(str(R.string.invalid_phone_number), toast());
        type(reg, R.id.reg_phone, "13900000009");
        click(reg, R.id.reg_button);
        assertEquals(str(R.string.name_is_null), toast());
        type(reg, R.id.reg_username, "小新");
        type(reg, R.id.reg_code, "123456");
        type(reg, R.id.reg_password, "abc123");
        click(reg, R.id.reg_button);
        // With every field filled but no code ever requested, the submission is refused and server
        // holds no user for that phone.
        assertEquals(str(R.string.not_send_code), toast());
        assertNull(server.userIdOf("13900000009"));
    }

    @Test
    public void forgetFormChecks() {
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        click(forget, R.id.forget_getcode);
        assertEquals(str(R.string.phone_number_is_null), toast());
        // A letter in the phone fails the format check on submit. The code and password match are
        // checked next, and the screen stays open throughout.
        type(forget, R.id.forget_phone, "1380000000a");
        click(forget, R.id.forget_button);
        assertEquals(str(R.string.Illegal_phone_number), toast());
        type(forget, R.id.forget_phone, "13800000004");
        click(forget, R.id.forget_button);
        assertEquals(str(R.string.code_is_null), toast());
        type(forget, R.id.forget_code, "123456");
        type(forget, R.id.forget_password, "newpass1");
        type(forget, R.id.forget_password1, "newpass2");
        click(forget, R.id.forget_button);
        assertEquals(str(R.string.passwords_do_not_match), toast());
        assertFalse(forget.isFinishing());
    }

    @Test
    public void smsCodeOnlyForAFreePhoneOnRegisterAndAKnownPhoneOnReset() {
        // Registration refuses a code for a phone that already has an account, and the reset
        // screen refuses one for an unknown phone. In both cases no code is recorded and the
        // button stays clickable.
        RegisterActivity reg = open(RegisterActivity.class);
        type(reg, R.id.reg_phone, "13800000001");
        click(reg, R.id.reg_getcode);
        waitToast("账户已存在");
        assertNull(server.lastSmsCode("13800000001"));
        assertTrue(reg.findViewById(R.id.reg_getcode).isClickable());
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class);
        type(forget, R.id.forget_phone, "13900000008");
        click(forget, R.id.forget_getcode);
        waitToast("账户不存在，请先注册");
        assertNull(server.lastSmsCode("13900000008"));
        assertTrue(forget.findViewById(R.id.forget_getcode).isClickable());
        // any other answer to a pending code request gives the button back with a message
        SendCodeResponse refused = new SendCodeResponse();
        refused.setCode(500);
        // Each row holds a screen, its code button, and the first argument handed to that screen's
        // onSuccess for the code request.
        Object[][] screens = {{reg, R.id.reg_getcode, 2}, {forget, R.id.forget_getcode, 32}};
        for (Object[] s : screens) {
            ShadowToast.reset();
            ((Activity) s[0]).findViewById((Integer) s[1]).setClickable(false);
            ((OnDataListener) s[0]).onSuccess((Integer) s[2], refused);
            assertTrue(((Activity) s[0]).findViewById((Integer) s[1]).isClickable());
            assertEquals(str(R.string.get_verify_code_request_failed), toast());
        }
    }
}
