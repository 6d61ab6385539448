/*
 * Drives the bank-card screens as a user would: the pay-password gate, the bank picker, the SMS
 * code, binding, card detail with limits, unbinding, and the help picture's sizing. openForm logs
 * in as the seed user, waits for the empty-card state, passes the pay-password keyboard and checks
 * that the form shows. fill and pickBank then set the form. The refusal test walks the get-code
 * checks in order, then rejects a wrong code and the right code once the server clock has passed
 * 11 minutes, and ends with no card bound.
 */
package com.elveria.im;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.server.SealAction;
import com.elveria.im.server.response.BindCardResult;
import com.elveria.im.ui.activity.BankCardLimitActivity;
import com.elveria.im.ui.activity.MyNativeBankListActivity;
import com.elveria.im.ui.activity.MyNativeRechargeActivity;
import com.elveria.im.ui.activity.MyNativeWalletActivity;
import com.elveria.im.ui.activity.UntyingBankCardActivity;
import com.elveria.im.ui.widget.NormalSelectView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Bank cards (pay-password gate, bank picker, SMS code, bind, detail and unbind, limits help) and the bind rules. */
public class BankCardJobsTest extends AppTest {

    /**
     * CARD ends in 5678, which the masked number in the card row shows. PHONE is the number whose
     * last SMS code is read back from the server.
     */
    private static final String CARD = "6217000012345678", PHONE = "13900000009";

    /**
     * Returns the list screen with its add-card form showing. payPassword must be the seed user's
     * pay password, or the success toast never comes and waitUntil fails after 10 s.
     */
    private MyNativeBankListActivity openForm(String payPassword) {
        loginAs("13800000001", "123456");
        final MyNativeBankListActivity banks = open(MyNativeBankListActivity.class);
        waitUntil("no card yet", () -> shown(banks, R.id.nocard));
        click(banks, R.id.btn_addbank);
        payKeys(payPassword);
        waitToast(app.getString(R.string.checksuccess));
        // 300 ms of main-looper time lets delayed posts run before the form's visibility is
        // checked.
        later(300);
        assertTrue(shown(banks, R.id.line_addbank));
        return banks;
    }

    /**
     * There is no null check, so the id must exist in the activity's layout.
     */
    private static boolean shown(android.app.Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * All four fields are set in one call, so each call replaces every field; the refusal test
     * relies on this to change only the phone.
     */
    private static void fill(android.app.Activity a, String name, String card, String idCard, String phone) {
        ((NormalSelectView) a.findViewById(R.id.nor_username)).setEdiContent(name);
        ((NormalSelectView) a.findViewById(R.id.nor_cardnum)).setEdiContent(card);
        ((NormalSelectView) a.findViewById(R.id.nor_idcardnum)).setEdiContent(idCard);
        ((NormalSelectView) a.findViewById(R.id.nor_phone)).setEdiContent(phone);
    }

    /**
     * Opens the picker from the bank-name row's function text. The picker must list 20 banks, and
     * index 1 is the entry the bind test expects to read 建设银行.
     */
    private static void pickBank(MyNativeBankListActivity banks, int index) {
        banks.findViewById(R.id.nor_bankname).findViewById(R.id.tv_func).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(20, picker.getListView().getAdapter().getCount());
        shadowOf(picker).clickOnItem(index);
    }

    @Test
    public void bindACardAfterPayPasswordBankPickAndSmsCode() {
        MyNativeBankListActivity banks = openForm("123456");
        pickBank(banks, 1);
        assertEquals("建设银行", ((TextView) banks.findViewById(R.id.nor_bankname).findViewById(R.id.tv_func)).getText().toString());
        // the owner's name is typed on a text keyboard
        int nameType = ((TextView) banks.findViewById(R.id.nor_username).findViewById(R.id.edi_content)).getInputType();
        // Masking with TYPE_MASK_CLASS keeps only the class bits, so variation flags on the field
        // do not break the check.
        assertEquals(InputType.TYPE_CLASS_TEXT, nameType & InputType.TYPE_MASK_CLASS);
        fill(banks, "张三", CARD, "110101199001011234", PHONE);
        click(banks, R.id.getcode);
        waitToast(app.getString(R.string.messge_send));
        // The code is read back from the server for PHONE rather than guessed.
        type(banks, R.id.edi_code, server.lastSmsCode(PHONE));
        click(banks, R.id.btn_submit);
        waitToast("银行卡绑定成功！");
        assertTrue(banks.isFinishing());
        // The list screen finishes with result code 616 and a bankData extra, whose first card
        // must carry the typed number and bank id 36.
        assertEquals(616, shadowOf(banks).getResultCode());
        ArrayList<BindCardResult.DataBean> bound = shadowOf(banks).getResultIntent().getParcelableArrayListExtra("bankData");
        assertEquals(CARD, bound.get(0).getCardNo());
        assertEquals("36", bound.get(0).getBankId());
    }

    @Test
    public void cardDetailShowsItsLimitsAndUnbindsAfterPayPassword() throws Exception {
        loginAs("13800000001", "123456");
        // Both cards are bound through server calls rather than the screens. The first row shows
        // the card ending 5678; after it is unbound, recharge shows the card ending 4321.
        bindCard(CARD, PHONE);
        bindCard("6217000087654321", PHONE);
        final MyNativeWalletActivity wallet = open(MyNativeWalletActivity.class);
        // The balance text appearing is the sign that the wallet's requests have returned.
        waitUntil("balance", () -> text(wallet, R.id.tv_money).equals("¥ 1000.0"));
        later(100);
        ((RecyclerView) wallet.findViewById(R.id.grid_func)).getChildAt(0).performClick();
        Intent banksIntent = startedBy(wallet);
        final MyNativeBankListActivity banks = open(MyNativeBankListActivity.class, banksIntent);
        waitUntil("card list", () -> shown(banks, R.id.cardlist));
        ListView list = (ListView) banks.findViewById(R.id.pull_down_view);
        // getView with a null convertView inflates a fresh row, so its text can be read without
        // the list being laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("建设银行 储蓄卡 **** **** **** 5678", ((TextView) row.findViewById(R.id.tv_bankname)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_banktype)).getText() + " " + ((TextView) row.findViewById(R.id.tv_banknum)).getText());
        list.performItemClick(row, 0, 0);
        Intent detailIntent = startedBy(banks);
        UntyingBankCardActivity detail = open(UntyingBankCardActivity.class, detailIntent);
        assertEquals("¥ 5000", text(detail, R.id.one_limit));
        assertEquals("¥ 50000", text(detail, R.id.day_limit));
        click(detail, R.id.head_right_img);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_unbind).performClick();
        payKeys("123456");
        waitToast("解绑成功!");
        assertEquals(66, shadowOf(detail).getResultCode());
        // Results are passed back by hand with receiveResult, because separately built activities
        // do not get each other's results. Code 66 travels from the detail screen to the list and
        // then to the wallet.
        shadowOf(banks).receiveResult(detailIntent, 66, shadowOf(detail).getResultIntent());
        assertEquals(66, shadowOf(banks).getResultCode());
        assertTrue(banks.isFinishing());
        shadowOf(wallet).receiveResult(banksIntent, 66, shadowOf(banks).getResultIntent());
        click(wallet, R.id.recharge);
        assertEquals("建设银行(4321)", text(open(MyNativeRechargeActivity.class, startedBy(wallet)), R.id.tv_bank));
        // The server still holds exactly one card for user 10001.
        assertEquals(1, new SealAction(app).getUserBanks("10001").getData().getList().size());
    }

    @Test
    public void limitsHelpFitsThePictureToTheScreenWidth() {
        BankCardLimitActivity help = open(BankCardLimitActivity.class);
        ImageView picture = (ImageView) help.findViewById(R.id.bigiamge);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        // Width is the screen width minus 20 px, and height scales 720 by width/360. For example,
        // a 360 px screen gives 720 and a 720 px screen gives 1440.
        assertEquals(width - 20, picture.getLayoutParams().width);
        assertEquals((int) (720 * ((float) width / 360)), picture.getLayoutParams().height);
    }

    @Test
    public void bindingRefusesAWrongPayPasswordFormGapsAndAWrongOrExpiredSmsCode() throws Exception {
        loginAs("13800000001", "123456");
        final MyNativeBankListActivity banks = open(MyNativeBankListActivity.class);
        waitUntil("no card yet", () -> shown(banks, R.id.nocard));
        click(banks, R.id.btn_addbank);
        // A wrong pay password must leave the form hidden after the error toast.
        payKeys("654321");
        waitToast("支付密码错误");
        later(300);
        assertFalse(shown(banks, R.id.line_addbank));
        click(banks, R.id.btn_addbank);
        payKeys("123456");
        waitToast(app.getString(R.string.checksuccess));
        later(300);
        click(banks, R.id.getcode);
        // These get-code checks answer without a server call, so the latest toast is read without
        // waiting. The order of failures shows the phone is checked before the bank.
        assertEquals(app.getString(R.string.phone_number_is_null), ShadowToast.getTextOfLatestToast());
        // A 7-digit phone fails the phone-number check.
        fill(banks, "张三", CARD, "110101199001011234", "1390000");
        click(banks, R.id.getcode);
        assertEquals(app.getString(R.string.Illegal_phone_number), ShadowToast.getTextOfLatestToast());
        fill(banks, "张三", CARD, "110101199001011234", PHONE);
        click(banks, R.id.getcode);
        assertEquals("请选择一个银行", ShadowToast.getTextOfLatestToast());
        pickBank(banks, 1);
        click(banks, R.id.getcode);
        waitToast(app.getString(R.string.messge_send));
        String code = server.lastSmsCode(PHONE);
        // The typed code differs from the real one whatever the real one is.
        type(banks, R.id.edi_code, code.equals("111111") ? "222222" : "111111");
        click(banks, R.id.btn_submit);
        waitToast("验证码错误或已过期");
        // The reset keeps the next waitToast from matching the earlier toast with the same text.
        ShadowToast.reset();
        // Eleven minutes on the server clock expire the real code, so typing it now must fail too.
        server.advanceClock(11 * 60 * 1000);
        type(banks, R.id.edi_code, code);
        click(banks, R.id.btn_submit);
        waitToast("验证码错误或已过期");
        assertFalse(banks.isFinishing());
        assertTrue(new SealAction(app).getUserBanks("10001").getData().getList().isEmpty());
    }
}
