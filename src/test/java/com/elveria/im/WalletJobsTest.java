/*
 * Walks the wallet screens end to end under Robolectric against the `server` fixture from AppTest.
 * Each test logs in as a seeded user, binds one or more cards, then drives the native wallet home,
 * recharge, cash-out and web wallet pages by clicking views. It checks the intents, toasts and
 * dialogs those clicks produce. Each next screen is built from the intent the previous click
 * started, so every step relies on the click before it having started that activity. Balances are
 * checked both on screen and on the server for account 10001, which the tests expect to start at
 * 1000.
 */
package com.elveria.im;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elveria.im.constant.SealConst;
import com.elveria.im.server.SealAction;
import com.elveria.im.server.response.UserBanks;
import com.elveria.im.ui.activity.MainActivity;
import com.elveria.im.ui.activity.MyNativeBankListActivity;
import com.elveria.im.ui.activity.MyNativeBillListActivity;
import com.elveria.im.ui.activity.MyNativeCashOutActivity;
import com.elveria.im.ui.activity.MyNativeRechargeActivity;
import com.elveria.im.ui.activity.MyNativeRechargeCheckActivity;
import com.elveria.im.ui.activity.MyNativeSettingActivity;
import com.elveria.im.ui.activity.MyNativeTransAccountActivity;
import com.elveria.im.ui.activity.MyNativeWalletActivity;
import com.elveria.im.ui.activity.MyWalletActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Wallet home, recharge, cash-out, web wallet pages and their rules. */
public class WalletJobsTest extends AppTest {

    /**
     * The card bound in most tests and the phone tied to it; SMS codes for a recharge are read
     * back from the server for this phone, and the card's last four digits, 5678, appear in the
     * bank labels.
     */
    private static final String CARD = "6217000012345678", CARD_PHONE = "13900000009";

    /**
     * Opens the wallet home directly and blocks until the seeded balance shows with one decimal;
     * callers that change the balance later read the same activity again to see the refresh.
     */
    private MyNativeWalletActivity wallet() {
        final MyNativeWalletActivity wallet = open(MyNativeWalletActivity.class);
        waitUntil("balance", () -> text(wallet, R.id.tv_money).equals("¥ 1000.0"));
        return wallet;
    }

    @Test
    public void walletHomeShowsBalanceAndOpensItsSixTiles() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        bindCard(CARD, CARD_PHONE);
        // The pay-password flag is static and is only seen as true some time after login, so the
        // test waits on it before opening the wallet.
        waitUntil("pay password checked", () -> SealConst.isSetPayPwd);
        click(main, R.id.my_wallet);
        // The wallet is built from the intent that the click on my_wallet left on the main screen.
        final MyNativeWalletActivity wallet = open(MyNativeWalletActivity.class, startedBy(main));
        waitUntil("balance", () -> text(wallet, R.id.tv_money).equals("¥ 1000.0"));
        later(100);
        RecyclerView grid = (RecyclerView) wallet.findViewById(R.id.grid_func);
        // Parallel tables indexed by tile position; a null screen marks the fourth tile, which
        // opens a web address instead of an activity.
        int[] names = {R.string.mybankcard, R.string.bill, R.string.transaccount, R.string.jingdon, R.string.walletsetting, R.string.help};
        Class<?>[] screens = {MyNativeBankListActivity.class, MyNativeBillListActivity.class, MyNativeTransAccountActivity.class,
                null, MyNativeSettingActivity.class, MyWalletActivity.class};
        assertEquals(6, grid.getChildCount());
        // Each tile is clicked in turn and the intent it started is read from the wallet before
        // the next click.
        for (int i = 0; i < 6; i++) {
            View tile = grid.getChildAt(i);
            assertEquals(app.getString(names[i]), ((TextView) tile.findViewById(R.id.tv_name)).getText().toString());
            tile.performClick();
            Intent started = startedBy(wallet);
            if (screens[i] == null) {
                assertEquals("https://www.jd.com/", started.getDataString());
            } else {
                assertEquals(screens[i].getName(), started.getComponent().getClassName());
            }
            // Tile 0 carries the bound cards as the serializable "bankdata" list, whose first
            // entry must be CARD; tile 5 opens the web wallet with urlType HELP.
            if (i == 0) {
                assertEquals(CARD, ((List<UserBanks.DataBean.ListBean>)
                        started.getSerializableExtra("bankdata")).get(0).getCardNo());
            } else if (i == 5) {
                assertEquals(MyWalletActivity.HELP, started.getIntExtra("urlType", 0));
            }
        }
    }

    @Test
    public void rechargeByCardSmsCodeAndPayPasswordRaisesTheBalance() throws Exception {
        loginAs("13800000001", "123456");
        bindCard(CARD, CARD_PHONE);
        final MyNativeWalletActivity wallet = wallet();
        click(wallet, R.id.recharge);
        MyNativeRechargeActivity recharge = open(MyNativeRechargeActivity.class, startedBy(wallet));
        // The default card is labelled with its bank and the last four digits of CARD.
        assertEquals("建设银行(5678)", text(recharge, R.id.tv_bank));
        type(recharge, R.id.edi_money, "2");
        click(recharge, R.id.btn_next);
        // An amount of exactly 2 is refused, so the lower bound is exclusive.
        assertEquals("充值金额必须大于2元", ShadowToast.getTextOfLatestToast());
        type(recharge, R.id.edi_money, "50.5");
        click(recharge, R.id.btn_next);
        Intent checkIntent = startedBy(recharge);
        MyNativeRechargeCheckActivity check = open(MyNativeRechargeCheckActivity.class, checkIntent);
        // 50.5 reaches the check screen and is shown with two decimals, while the wallet uses one
        // ("¥ 1050.5").
        assertEquals("¥ 50.50", text(check, R.id.tv_money));
        click(check, R.id.reg_getcode);
        waitToast(app.getString(R.string.messge_send));
        // The code can only be read after reg_getcode has asked the server to send one.
        type(check, R.id.et_code, server.lastSmsCode(CARD_PHONE));
        click(check, R.id.btn_recharge);
        // The recharge is posted only once the pay password has been typed on the pay keypad.
        payKeys("123456");
        waitToast("充值成功!");
        // 1000 + 50.5 = 1050.5, both on the server and on the wallet screen that stayed open
        // underneath.
        assertEquals(1050.5, server.balanceOf("10001"), 0.001);
        assertEquals("¥ 1050.5", text(wallet, R.id.tv_money));
        assertTrue(check.isFinishing());
        // Robolectric does not pass the check screen's result back by itself, so it is handed to
        // the recharge screen here, which finishes on receiving it.
        shadowOf(recharge).receiveResult(checkIntent, shadowOf(check).getResultCode(), null);
        assertTrue(recharge.isFinishing());
    }

    @Test
    public void rechargeRefusesAMissingWrongOrExpiredSmsCode() throws Exception {
        loginAs("13800000001", "123456");
        String card = bindCard(CARD, CARD_PHONE);
        // Opens the check screen straight away with the card id returned by bindCard and an
        // amount, skipping the recharge screen.
        MyNativeRechargeCheckActivity check = open(MyNativeRechargeCheckActivity.class,
                new Intent(app, MyNativeRechargeCheckActivity.class).putExtra("bankId", card).putExtra("amount", "10"));
        click(check, R.id.btn_recharge);
        // An empty code is refused before anything is sent.
        assertEquals(app.getString(R.string.code_is_null), ShadowToast.getTextOfLatestToast());
        type(check, R.id.et_code, "123456");
        click(check, R.id.btn_recharge);
        // A typed code is still refused while no code has been requested, so the screen tracks
        // whether one was sent.
        assertEquals(app.getString(R.string.not_send_code), ShadowToast.getTextOfLatestToast());
        click(check, R.id.reg_getcode);
        waitToast(app.getString(R.string.messge_send));
        // Picks a code that surely differs from the one sent: 222222 if the real code is 111111,
        // else 111111.
        type(check, R.id.et_code, server.lastSmsCode(CARD_PHONE).equals("111111") ? "222222" : "111111");
        click(check, R.id.btn_recharge);
        payKeys("123456");
        waitToast("验证码错误或已过期");
        // the failed recharge used up the code: a new one must be asked for
        click(check, R.id.btn_recharge);
        assertEquals(app.getString(R.string.not_send_code), ShadowToast.getTextOfLatestToast());
        click(check, R.id.reg_getcode);
        waitToast(app.getString(R.string.messge_send));
        // Moves the server clock on 11 minutes (660000 ms) after the code was sent; the test
        // expects the code to have expired by then.
        server.advanceClock(11 * 60 * 1000);
        type(check, R.id.et_code, server.lastSmsCode(CARD_PHONE));
        click(check, R.id.btn_recharge);
        payKeys("123456");
        waitToast("验证码错误或已过期");
        // Neither the wrong code nor the expired one changed the balance.
        assertEquals(1000, server.balanceOf("10001"), 0);
    }

    @Test
    public void cashOutToTheChosenCardLowersTheBalance() throws Exception {
        loginAs("13800000001", "123456");
        bindCard(CARD, CARD_PHONE);
        // A second card on the same phone, ending 1111, gives the picker two rows.
        bindCard("6217000099991111", CARD_PHONE);
        MyNativeWalletActivity wallet = wallet();
        click(wallet, R.id.cashout);
        final MyNativeCashOutActivity cash = open(MyNativeCashOutActivity.class, startedBy(wallet));
        // The cash-out screen loads the balance itself, and its label has no space after ¥, unlike
        // the wallet home.
        waitUntil("balance", () -> text(cash, R.id.tv_resultMoney).equals("当前零钱余额 ¥1000.0"));
        // The inline list shows the currently chosen card; it starts with the first bound card.
        ListView inline = (ListView) cash.findViewById(R.id.yinlian_list);
        assertEquals("建设银行(5678)", row(inline, 0, R.id.tv_bankname));
        inline.performItemClick(null, 0, 0);
        // Tapping that row opens a dialog listing every bound card; position 1 is the second card,
        // and id 0 reads the row view as the text itself.
        ListView cards = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals("建设银行(1111)", row(cards, 1, 0));
        cards.performItemClick(null, 1, 1);
        // Choosing the second card replaces the inline row.
        assertEquals("建设银行(1111)", row(inline, 0, R.id.tv_bankname));
        // adding a card from the picker checks the pay password, then opens the bank cards
        inline.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_addNewcard).performClick();
        payKeys("123456");
        assertEquals(MyNativeBankListActivity.class.getName(), startedBy(cash).getComponent().getClassName());
        // No loading indicator is left behind after the add-card flow.
        assertFalse(loading());
        type(cash, R.id.edi_money, "100");
        click(cash, R.id.btn_cashout);
        payKeys("123456");
        waitToast("发起提现成功");
        // 100 is the smallest amount allowed, so 1000 − 100 = 900.
        assertEquals(900, server.balanceOf("10001"), 0);
        assertEquals("¥ 900.0", text(wallet, R.id.tv_money));
        // The bill fetched from the server must name the card ending 1111, so the money went to
        // the chosen card and not to the first one bound.
        String bank = new SealAction(app).getBillList("10001", "", 1, 2).getData().get(0).getBandName();
        assertTrue(bank, bank.endsWith("尾号1111"));
    }

    @Test
    public void cashOutRefusesAmountsOutsideItsLimitsAndAWrongPayPassword() throws Exception {
        loginAs("13800000001", "123456");
        bindCard(CARD, CARD_PHONE);
        final MyNativeCashOutActivity cash = open(MyNativeCashOutActivity.class);
        waitUntil("balance", () -> text(cash, R.id.tv_resultMoney).equals("当前零钱余额 ¥1000.0"));
        // Input and expected toast: an empty field and a lone "." both count as no amount; 99.99
        // is a cent under the 100 minimum; 3000.01 is a cent over the 3000 limit per cash-out and
        // gets that message even though it also exceeds the balance, so the limit is checked
        // first; 1000.01 passes the limits but is a cent over the balance.
        String[][] cases = {{"", "请输入提现金额"}, {".", "请输入提现金额"}, {"99.99", "最低提现100元"}, {"3000.01", "单笔提现限额3000元"}, {"1000.01", "账户余额不足！"}};
        for (String[] c : cases) {
            type(cash, R.id.edi_money, c[0]);
            click(cash, R.id.btn_cashout);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // "Cash all" fills in the whole balance in the same one-decimal form.
        click(cash, R.id.tv_cashAll);
        assertEquals("1000.0", text(cash, R.id.edi_money));
        click(cash, R.id.btn_cashout);
        // 654321 is not the pay password 123456 used elsewhere, so the server refuses and the
        // balance stays at 1000.
        payKeys("654321");
        waitToast("支付密码错误");
        assertEquals(1000, server.balanceOf("10001"), 0);
    }

    @Test
    public void webWalletPagesFollowTheirTypeBridgeAndHandOutOutsideLinks() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        // The web wallet's base address; each page is a hash route appended to it.
        String base = "https://api.wallet-host.example:8088/ry/#/";
        // Each row holds the user name, urlType, group id and expected route. Type 0 with a user
        // name opens a transfer page, and a group id turns the complaint page into its group form.
        Object[][] routes = {{"13800000002", 0, null, "TransferAccount?userName=13800000002&from=user"},
                {null, MyWalletActivity.BILL, null, "Bill?from=user"}, {null, MyWalletActivity.Complaint, "20001", "Complaint?group=true"},
                {null, MyWalletActivity.Complaint, null, "Complaint"}, {null, MyWalletActivity.Protocol, null, "Agreement"},
                {null, MyWalletActivity.HELP, null, "Help"}};
        MyWalletActivity page = null;
        WebView web = null;
        for (Object[] r : routes) {
            // Each launch is read back from the intent it left on the main screen, so a route
            // checks only the page it opened.
            MyWalletActivity.launch(main, (String) r[0], null, (Integer) r[1], (String) r[2]);
            page = open(MyWalletActivity.class, startedBy(main));
            // The WebView is the first child added to the container, not a view found by its own
            // id.
            web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
            assertEquals(base + r[3], shadowOf(web).getLastLoadedUrl());
        }
        // After the loop, page and web belong to the last route, the help page; the bridge is
        // registered under the name "Android".
        Object bridge = shadowOf(web).getJavascriptInterface("Android");
        JSONObject user = JSON.parseObject((String) call(bridge, "getUserInfo"));
        assertEquals("10001", user.getString("loginId"));
        // The bridge's token must equal the loginToken saved in the "config" preferences.
        assertEquals(app.getSharedPreferences("config", 0).getString("loginToken", null), user.getString("token"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Links off the wallet host, including a tel: address, are consumed and passed on as
        // ACTION_VIEW intents with the same address.
        for (String outside : new String[]{"https://www.example.com/pay", "tel://10086"}) {
            assertTrue(client.shouldOverrideUrlLoading(web, outside));
            Intent view = startedBy(page);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(outside, view.getDataString());
        }
        // A link under the base address is also consumed, but it is loaded into the same WebView
        // instead.
        assertTrue(client.shouldOverrideUrlLoading(web, base + "Bill"));
        assertEquals(base + "Bill", shadowOf(web).getLastLoadedUrl());
        // closeWindow finishes the page with result code 365 and passes its JSON argument back as
        // "complaintdata".
        call(bridge, "closeWindow", "{\"ok\":1}");
        assertTrue(page.isFinishing());
        assertEquals(365, shadowOf(page).getResultCode());
        assertEquals("{\"ok\":1}", shadowOf(page).getResultIntent().getStringExtra("complaintdata"));
    }

    /**
     * Calls the first public method of target with a matching name, inherited ones included.
     * Overloads are not told apart by argument types, and a missing method fails the test with its
     * name. setAccessible lets a public method of a class that is not public be invoked from here.
     */
    private static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new AssertionError(name);
    }

    private static String row(ListView list, int position, int id) {
        // Builds the row fresh from the adapter, with no recycled view, so it shows what the
        // adapter would display now; an id of 0 means the row view itself is the TextView.
        View v = list.getAdapter().getView(position, null, list);
        return ((TextView) (id == 0 ? v : v.findViewById(id))).getText().toString();
    }
}
