/*
 * Transfers money from user 10001 to a friend, checking the transfer screen, the success screen,
 * the chat message that carries the transfer and the server balance. The shared login binds a card
 * and waits until the pay-password flag and both friends have loaded, since the transfer screens
 * depend on that state. One test picks the friend from the selection list and passes its result
 * back by hand; one reaches the screen from the chat plug-in and its refusals; one checks the
 * amount rules and a wrong pay password.
 */
package com.elveria.im;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.constant.SealConst;
import com.elveria.im.message.TransAccountMessage;
import com.elveria.im.ui.activity.ConversationActivity;
import com.elveria.im.ui.activity.MainActivity;
import com.elveria.im.ui.activity.MyNativeTransAccountActivity;
import com.elveria.im.ui.activity.TransAccountSelectListActivity;
import com.elveria.im.ui.activity.TransAccountSuccessActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Transfer to a friend from the wallet and from the chat plug-in; balance and pay-password rules. */
public class TransferJobsTest extends AppTest {

    private MainActivity login() throws Exception {
        MainActivity main = loginAs("13800000001", "123456");
        bindCard("6217000012345678", "13900000009");
        // Waits on the static pay-password flag and on exactly two cached friends, both set
        // asynchronously after login.
        waitUntil("friends and pay password", () -> SealConst.isSetPayPwd && SealUserInfoManager.getInstance().getFriends().size() == 2);
        return main;
    }

    private void waitBalance(final MyNativeTransAccountActivity trans) {
        // The screen shows the balance only after it has loaded it from the server; it is expected
        // to read 1000.0.
        waitUntil("balance", () -> text(trans, R.id.tv_lastmoney).equals("账户余额\n¥1000.0"));
    }

    @Test
    public void transferToAFriendPickedFromTheList() throws Exception {
        login();
        final MyNativeTransAccountActivity trans = open(MyNativeTransAccountActivity.class);
        waitBalance(trans);
        // The picker button sits inside the nor_edi row, so it is found from there.
        trans.findViewById(R.id.nor_edi).findViewById(R.id.tv_func).performClick();
        Intent pick = startedBy(trans);
        TransAccountSelectListActivity select = open(TransAccountSelectListActivity.class, pick);
        ListView friends = (ListView) select.findViewById(R.id.lv_friends);
        View first = friends.getAdapter().getView(0, null, friends);
        assertEquals("小红", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        friends.performItemClick(first, 0, 0);
        // Robolectric does not hand a finished screen's result to the screen that started it, so
        // the picker's result code and intent are delivered to the transfer screen here.
        shadowOf(trans).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        waitUntil("friend's chat code", () -> text(trans, R.id.tv_huoliaocode).equals("音信号：xiaohong02"));
        later(300);
        assertEquals(View.VISIBLE, trans.findViewById(R.id.line_transaccount).getVisibility());
        assertEquals("小红", text(trans, R.id.tv_username));
        // The shown user ID is 23002, not the 10002 used elsewhere for this friend.
        assertEquals("用户ID：23002", text(trans, R.id.tv_usercode));
        type(trans, R.id.edi_money, "5.5");
        type(trans, R.id.edi_bz, "饭钱");
        clearTapGuard();
        click(trans, R.id.btn_startTransAccount);
        payKeys("123456");
        TransAccountSuccessActivity done = open(TransAccountSuccessActivity.class, startedBy(trans));
        assertEquals("¥5.5", text(done, R.id.tv_amount));
        assertEquals("待小红确认收款", text(done, R.id.tv_friendName));
        // 1000 − 5.5 = 994.5 after the transfer.
        assertEquals(994.5, server.balanceOf("10001"), 0.001);
        TransAccountMessage sent = (TransAccountMessage) lastMessage(Conversation.ConversationType.PRIVATE, "10002").getContent();
        // The chat message carries the amount as typed, 5.5, and the note as its extra.
        assertEquals("5.5", sent.getAmount());
        assertEquals("饭钱", sent.getExtra());
    }

    @Test
    public void chatPluginOpensTheTransferOnlyForAFriendInAPrivateChat() throws Exception {
        login();
        plugin(chat("group", "20001"), "转账");
        assertEquals("群聊暂不支持转账", ShadowToast.getTextOfLatestToast());
        // A private chat with 10004, who is not a friend, is refused only after a check, so its
        // toast is waited for.
        plugin(chat("private", "10004"), "转账");
        waitToast("你们不是好友关系，不能进行转账");
        ConversationActivity chat = chat("private", "10002");
        plugin(chat, "转账");
        final MyNativeTransAccountActivity trans = open(MyNativeTransAccountActivity.class, startedBy(chat));
        assertEquals(View.VISIBLE, trans.findViewById(R.id.line_transaccount).getVisibility());
        assertEquals("小红", text(trans, R.id.tv_username));
        waitUntil("friend's chat code", () -> text(trans, R.id.tv_huoliaocode).equals("音信号：xiaohong02"));
    }

    @Test
    public void transferRefusesNoAmountMoreThanTheBalanceAndAWrongPayPassword() throws Exception {
        login();
        MyNativeTransAccountActivity trans = open(MyNativeTransAccountActivity.class,
                new Intent(app, MyNativeTransAccountActivity.class).putExtra("justTranAccount", true).putExtra("account", "10002"));
        waitBalance(trans);
        // Zero is refused, and 1000.01 is one cent over the 1000 balance.
        String[][] cases = {{"0", app.getString(R.string.hongbao_sendhongbao_txt7)}, {"1000.01", app.getString(R.string.balance_is_not_enough)}};
        for (String[] c : cases) {
            type(trans, R.id.edi_money, c[0]);
            clearTapGuard();
            click(trans, R.id.btn_startTransAccount);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // The full balance of 1000 passes the screen's checks and reaches the pay-password step.
        type(trans, R.id.edi_money, "1000");
        clearTapGuard();
        click(trans, R.id.btn_startTransAccount);
        payKeys("654321");
        waitToast("支付密码错误");
        // The wrong password starts no success screen and leaves the balance at exactly 1000.
        assertNull(shadowOf(trans).getNextStartedActivity());
        assertEquals(1000, server.balanceOf("10001"), 0);
    }

}
