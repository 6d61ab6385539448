/*
 * Runs the Me screen jobs end to end: profile labels, portrait reload, notification reminder,
 * customer service chat, pay-password setup from the wallet entry, about, favourites, logout and
 * the chat code. Small helpers read the latest toast, the latest dialog's title and stored
 * preferences, and press digit keys on the keyboard dialog. loginChecked waits for the
 * pay-password check started at login, so that a wallet tap sees its result. Effects on the server
 * are confirmed with fresh SealAction calls rather than only through the screens.
 */
package com.elveria.im;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.constant.SealConst;
import com.elveria.im.message.event.EventBusMSG;
import com.elveria.im.server.SealAction;
import com.elveria.im.server.broadcast.BroadcastManager;
import com.elveria.im.ui.activity.AboutAppActivity;
import com.elveria.im.ui.activity.AccountSettingActivity;
import com.elveria.im.ui.activity.BigImageActivity;
import com.elveria.im.ui.activity.LoginActivity;
import com.elveria.im.ui.activity.ConversationActivity;
import com.elveria.im.ui.activity.MainActivity;
import com.elveria.im.ui.activity.MyCollectActivity;
import com.elveria.im.ui.activity.MyNativeWalletActivity;
import com.elveria.im.ui.activity.UpdateYXCodeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import io.rong.eventbus.EventBus;
import io.rong.imkit.RongIM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me screen, customer service, pay password, about/settings/favourites, chat code and their rules. */
public class MineJobsTest extends AppTest {

    private String stored(String key) {
        // Reads the app's config preferences, where the login token and the chat code are kept.
        return app.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, "");
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static void confirmAlert() {
        // Presses the positive button of the most recent alert, the confirm step for deleting,
        // logging out and setting the chat code.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static String dialogTitle() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString();
    }

    /** Presses the digits on the keyboard of the pay-password dialog shown last. */
    private static void keys(String digits) {
        ViewGroup board = ShadowDialog.getLatestDialog().findViewById(R.id.custom_key_board);
        // For each digit every row of the grid is scanned and any key whose label matches is
        // clicked, so a repeated digit is pressed again in order.
        for (char c : digits.toCharArray()) {
            for (int r = 0; r < board.getChildCount(); r++) {
                ViewGroup row = (ViewGroup) board.getChildAt(r);
                for (int k = 0; k < row.getChildCount(); k++) {
                    TextView key = (TextView) row.getChildAt(k);
                    if (key.getText().toString().equals(String.valueOf(c))) {
                        key.performClick();
                    }
                }
            }
        }
    }

    private MainActivity loginChecked(String phone, String password) {
        MainActivity main = loginAs(phone, password);
        // The flag is cleared once the login-time pay-password check has answered; until then a
        // wallet tap takes the failed-check path.
        waitUntil("pay password check", () -> !SealConst.CheckPayPwdFail);
        return main;
    }

    @Test
    public void job5_meScreenShowsUserChatCodeAndNotificationReminder() throws Exception {
        // With notifications off, the Me screen shows the reminder dialog that is checked at the
        // end.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        MainActivity main = loginAs("13800000001", "123456");
        assertEquals("小明", text(main, R.id.mine_name));
        assertEquals("用户ID：23001", text(main, R.id.userCode));
        assertEquals("音信号：xiaoming01", text(main, R.id.huoliaonum));
        // The EventBus event alone updates the label, with no reload from the server.
        EventBus.getDefault().post(new EventBusMSG.updateChatCode("ming_new"));
        assertEquals("音信号：ming_new", text(main, R.id.huoliaonum));

        // An 8×8 PNG in the cache directory gives a real local portrait; its file URI is stored
        // under LOGIN_PORTRAIT, and the CHANGEINFO broadcast makes the screen reload it.
        File png = new File(app.getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString(SealConst.LOGIN_PORTRAIT, Uri.fromFile(png).toString()).commit();
        BroadcastManager.getInstance(main).sendBroadcast("CHANGEINFO");
        final ImageView portrait = (ImageView) main.findViewById(R.id.mine_header);
        // The image is set after the broadcast, so the test waits until a BitmapDrawable appears.
        waitUntil("portrait", () -> portrait.getDrawable() instanceof BitmapDrawable);

        AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(reminder.isShowing());
        reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent settings = startedBy(main);
        // The positive button opens the system page for this app; its data is a package URI whose
        // scheme-specific part is the package name.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName(), settings.getData().getSchemeSpecificPart());
    }

    @Test
    public void job6_customerServicePickOpensPrivateChat() {
        MainActivity main = loginAs("13800000001", "123456");
        click(main, R.id.kefu);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals("请选择客服", dialogTitle());
        // The second option opens the private chat with service account 110462 and dismisses the
        // picker.
        picker.findViewById(R.id.tv_ke2).performClick();
        ConversationActivity chat = chat(startedBy(main));
        assertEquals("音信官方客服2", text(chat, R.id.head_title));
        assertEquals("110462", chat.getIntent().getData().getQueryParameter("targetId"));
        assertFalse(picker.isShowing());
    }

    @Test
    public void job7_payPasswordSetFromMeScreenWithTwoEntries() throws Exception {
        // 10003 has no pay password, so the wallet tap asks for one instead of opening the wallet.
        MainActivity main = loginChecked("13800000003", "654321");
        assertFalse(SealConst.isSetPayPwd);
        click(main, R.id.my_wallet);
        assertEquals("请先设置支付密码", toast());
        assertEquals("设置支付密码", dialogTitle());
        keys("135790");
        // The first six digits move the dialog on to confirmation.
        assertEquals("确认支付密码", dialogTitle());
        keys("135790");
        waitToast("支付密码设置成功");
        assertTrue(SealConst.isSetPayPwd);
        // The server now reports a pay password, not just the app-side flag.
        assertTrue(new SealAction(app).CheckPayPwd().getResult().isIsHave());
        click(main, R.id.my_wallet);
        // With a password set, the same tap opens the wallet.
        assertEquals(MyNativeWalletActivity.class.getName(), startedBy(main).getComponent().getClassName());
    }

    @Test
    public void payPasswordMismatchRestartsAndAFailedCheckIsAskedAgain() throws Exception {
        MainActivity main = loginChecked("13800000004", "123456");
        // Forces the failed-check state; the tap reports the failure and starts a new check, which
        // clears the flag.
        SealConst.CheckPayPwdFail = true;
        click(main, R.id.my_wallet);
        assertEquals("服务器数据获取失败，请稍后重试！", toast());
        waitUntil("pay password re-check", () -> !SealConst.CheckPayPwdFail);
        click(main, R.id.my_wallet);
        keys("111111");
        keys("222222");
        // A mismatched confirmation restarts at the set step and stores nothing on the server.
        assertEquals("两次密码输入不一致!", toast());
        assertEquals("设置支付密码", dialogTitle());
        assertFalse(new SealAction(app).CheckPayPwd().getResult().isIsHave());
        keys("222222");
        assertEquals("确认支付密码", dialogTitle());
        keys("222222");
        waitToast("支付密码设置成功");
        assertTrue(new SealAction(app).CheckPayPwd().getResult().isIsHave());
    }

    @Test
    public void job8_aboutFavouritesAndAccountSettings() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        click(main, R.id.about_huoliao);
        AboutAppActivity about = open(AboutAppActivity.class, startedBy(main));
        // The version label is built from the build's version name.
        assertEquals("版本 " + BuildConfig.VERSION_NAME, text(about, R.id.tv_version));

        click(main, R.id.mycollect);
        MyCollectActivity collect = open(MyCollectActivity.class, startedBy(main));
        final ListView list = (ListView) collect.findViewById(R.id.lv_collect);
        final ListAdapter adapter = list.getAdapter();
        // Favourites load from the server; two are expected, a text and a picture.
        waitUntil("favourites", () -> adapter.getCount() == 2);
        // populateItems makes Robolectric create the row views, which the list has none of without
        // a layout pass.
        shadowOf(list).populateItems();
        View textRow = list.getChildAt(0);
        assertEquals("周末一起吃饭", ((TextView) textRow.findViewById(R.id.tv_content)).getText().toString().trim());
        // Tapping the picture opens the viewer with only that one URL.
        list.getChildAt(1).findViewById(R.id.iv_content).performClick();
        Intent big = startedBy(collect);
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        assertEquals(Collections.singletonList("http://127.0.0.1/collect/flower.jpg"), big.getStringArrayListExtra("piclist"));
        // Deleting the text favourite, once confirmed, removes it on the server too: 2 − 1 = 1
        // left.
        textRow.findViewById(R.id.rela_collect).performLongClick();
        confirmAlert();
        waitToast("删除成功");
        assertEquals(1, adapter.getCount());
        assertEquals(1, new SealAction(app).getCollectList().getResult().size());

        click(main, R.id.mine_setting);
        AccountSettingActivity settings = open(AccountSettingActivity.class, startedBy(main));
        assertEquals("xiaoming01", text(settings, R.id.tv_chatcode));
        // Confirmed logout opens the login screen, clears the stored token and unsets the chat
        // SDK's current user.
        click(settings, R.id.btn_logout);
        confirmAlert();
        assertEquals(LoginActivity.class.getName(), startedBy(settings).getComponent().getClassName());
        assertEquals("", stored(SealConst.LOGIN_TOKEN));
        assertNull(RongIM.getInstance().getCurrentUserId());
    }

    @Test
    public void job9_chatCodeSetFromAccountSettings() throws Exception {
        MainActivity main = loginAs("13800000003", "654321");
        // 10003 has no chat code yet.
        assertEquals("音信号未设置", text(main, R.id.huoliaonum));
        click(main, R.id.mine_setting);
        AccountSettingActivity settings = open(AccountSettingActivity.class, startedBy(main));
        assertEquals("未设置", text(settings, R.id.tv_chatcode));
        click(settings, R.id.setting_chatcode);
        UpdateYXCodeActivity update = open(UpdateYXCodeActivity.class, startedBy(settings));
        type(update, R.id.cet_huoliaoCode, "gang03");
        click(update, R.id.text_right);
        confirmAlert();
        waitToast("设置成功");
        assertTrue(update.isFinishing());
        // The new code is stored locally, shown on the Me screen and returned by the server on a
        // new login.
        assertEquals("gang03", stored(SealConst.GROUPCHATCODE));
        assertEquals("音信号：gang03", text(main, R.id.huoliaonum));
        assertEquals("gang03", new SealAction(app).login("13800000003", "654321").getResult().getGroupChatCode());
    }

    @Test
    public void chatCodeIsSetOnlyOnceAndNotAllDigits() {
        loginAs("13800000001", "123456");
        UpdateYXCodeActivity update = open(UpdateYXCodeActivity.class);
        // Remembering the dialog count shows that an all-digit code is refused before any confirm
        // dialog opens.
        int dialogs = ShadowDialog.getShownDialogs().size();
        type(update, R.id.cet_huoliaoCode, "12345");
        click(update, R.id.text_right);
        assertEquals("音信号不能为纯数字！", toast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        type(update, R.id.cet_huoliaoCode, "ming2");
        click(update, R.id.text_right);
        // 10001 already has a chat code, so the server refuses and the stored code stays
        // unchanged.
        confirmAlert();
        waitToast("音信号只能设置一次");
        assertFalse(update.isFinishing());
        assertEquals("xiaoming01", stored(SealConst.GROUPCHATCODE));
        // no answer from the server: the failure is told and the screen is usable again
        server.stop();
        click(update, R.id.text_right);
        confirmAlert();
        waitToast("设置失败，请稍后再试");
        // A loading state that has ended is what lets the screen take input again.
        assertFalse(loading());
    }
}
