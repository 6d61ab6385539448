/*
 * Drives the wallet-settings screens that change and reset the pay password for user 10001, then
 * asks the wallet server directly whether the new password is accepted. The helpers at the top do
 * the setup: each test logs in, opens the settings screen, clicks the right row and picks up the
 * screen that click started, and a reset first asks for an SMS code. The tests then fill in the
 * form and read the outcome twice: from the toasts and whether the screen closes, and from the
 * server's answer to a direct password check.
 */
package com.elveria.im;

import com.elveria.im.server.SealAction;
import com.elveria.im.ui.activity.MyNativeForgetPswActivity;
import com.elveria.im.ui.activity.MyNativeSettingActivity;
import com.elveria.im.ui.activity.UpdatePayPsdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Wallet settings, change the pay password and reset it by SMS code; their rules. */
public class PayPasswordJobsTest extends AppTest {

    /**
     * Returns the server's code for checking this password for user 10001; the asserts below treat
     * 0 as accepted and 1 as refused.
     */
    private int check(String payPassword) throws Exception {
        return new SealAction(app).checkWalletPsw("10001", payPassword, 0).getCode();
    }

    private UpdatePayPsdActivity changeScreen() {
        loginAs("13800000001", "123456");
        MyNativeSettingActivity settings = open(MyNativeSettingActivity.class);
        click(settings, R.id.rela_changepsw);
        // The change screen is opened from the intent the settings click produced, so extras put
        // there by settings reach it, as the fromNative check below relies on.
        return open(UpdatePayPsdActivity.class, startedBy(settings));
    }

    private MyNativeForgetPswActivity resetScreen() {
        loginAs("13800000001", "123456");
        MyNativeSettingActivity settings = open(MyNativeSettingActivity.class);
        click(settings, R.id.rela_forgetpsw);
        MyNativeForgetPswActivity reset = open(MyNativeForgetPswActivity.class, startedBy(settings));
        assertEquals("验证码将发送至 13800000001", text(reset, R.id.tv_phone));
        click(reset, R.id.btn_getcode);
        // Waiting for the sent-code toast ensures the server has issued a code before a test reads
        // it with lastSmsCode.
        waitToast(app.getString(R.string.messge_send));
        return reset;
    }

    private static void change(UpdatePayPsdActivity screen, String old, String new1, String new2) {
        type(screen, R.id.old_password, old);
        type(screen, R.id.new_password, new1);
        type(screen, R.id.new_password2, new2);
        click(screen, R.id.text_right);
    }

    private static void reset(MyNativeForgetPswActivity screen, String code, String psw) {
        type(screen, R.id.et_code, code);
        type(screen, R.id.new_password, psw);
        type(screen, R.id.new_password2, psw);
        click(screen, R.id.btn_confirm);
    }

    @Test
    public void changeThePayPasswordFromWalletSettings() throws Exception {
        UpdatePayPsdActivity screen = changeScreen();
        // The settings screen marks its launch with fromNative set to true; the default false
        // makes a missing extra fail here.
        assertTrue(screen.getIntent().getBooleanExtra("fromNative", false));
        change(screen, "123456", "654321", "654321");
        waitToast("支付密码修改成功!");
        assertTrue(screen.isFinishing());
        assertEquals(0, check("654321"));
        assertEquals(1, check("123456"));
    }

    @Test
    public void changeRefusesMismatchSameAsOldAndAWrongOldPassword() throws Exception {
        UpdatePayPsdActivity screen = changeScreen();
        change(screen, "123456", "654321", "654322");
        // The mismatch and same-as-old toasts are read at once, with no wait, so those two
        // refusals must come from checks on the screen during the click; the wrong old password is
        // only reported later, by the server.
        assertEquals(app.getString(R.string.err_twopsdnotequal), ShadowToast.getTextOfLatestToast());
        change(screen, "123456", "123456", "123456");
        assertEquals("新密码跟旧密码不能相同", ShadowToast.getTextOfLatestToast());
        change(screen, "111111", "654321", "654321");
        waitToast("支付密码错误");
        assertFalse(screen.isFinishing());
        // The original password 123456 is still the one accepted, so none of the three refused
        // attempts changed it.
        assertEquals(0, check("123456"));
    }

    @Test
    public void resetThePayPasswordBySmsCode() throws Exception {
        MyNativeForgetPswActivity screen = resetScreen();
        // The real code the server sent to the phone is typed, with the same new password in both
        // fields.
        reset(screen, server.lastSmsCode("13800000001"), "111222");
        waitToast("支付密码重置成功");
        assertTrue(screen.isFinishing());
        assertEquals(0, check("111222"));
    }

    @Test
    public void resetRefusesAWrongOrExpiredSmsCode() throws Exception {
        MyNativeForgetPswActivity screen = resetScreen();
        String code = server.lastSmsCode("13800000001");
        // Picks a code that can never match: if the real code is 111111 it types 222222, otherwise
        // 111111.
        reset(screen, code.equals("111111") ? "222222" : "111111", "111222");
        waitToast("验证码错误或已过期");
        // Clearing toasts keeps the first error toast from satisfying the second wait, which
        // expects the same text.
        ShadowToast.reset();
        // Moves the server clock forward 11 × 60 × 1000 = 660000 ms, eleven minutes, after which
        // the real code is expected to be refused as expired.
        server.advanceClock(11 * 60 * 1000);
        reset(screen, code, "111222");
        waitToast("验证码错误或已过期");
        assertFalse(screen.isFinishing());
        // Neither refused reset changed the password, so 123456 still checks as 0.
        assertEquals(0, check("123456"));
    }
}
