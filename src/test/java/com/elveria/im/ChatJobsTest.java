/*
 * Drives transfer, GIF and chat plug-in flows end to end through real activities against the test
 * server held by AppTest, switching accounts with relogin between steps. Transfers are created by
 * transfer through SealAction wallet calls, then opened by id in CheckTransAccountActivity through
 * details, which waits until the loaded content is shown. Chat rows are read through row and text.
 * Plug-in buttons are tapped through plug, which resets toasts first so each waitToast matches the
 * new message. Pay-password dialogs are walked by enterTwice, which both the transfer plug-in path
 * and the red-packet path use.
 */
package com.elveria.im;

import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.elveria.im.constant.SealConst;
import com.elveria.im.message.GifImageMessage;
import com.elveria.im.message.RedPackageMessage;
import com.elveria.im.message.TransAccountMessage;
import com.elveria.im.message.provider.GifImageMessageProvider;
import com.elveria.im.message.provider.RedPackageMessageProvider;
import com.elveria.im.message.provider.TransAccountMessageProvider;
import com.elveria.im.server.SealAction;
import com.elveria.im.ui.activity.CheckTransAccountActivity;
import com.elveria.im.ui.activity.ConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import static io.rong.imlib.model.Conversation.ConversationType.GROUP;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transfers and GIFs in chat, the app's chat registrations, and the rules of the chat plug-ins. */
public class ChatJobsTest extends AppTest {

    @Test
    public void transferMessageOpensItsDetailsWhereTheFriendAcceptsIt() throws Exception {
        relogin("13800000001", "123456");
        // The content is built while 10001 is logged in, because transfer creates the transfer
        // from that account; 10002 then receives it as a private message from 10001.
        TransAccountMessage content = TransAccountMessage.obtain("20", "10002", "", "10001", null, transfer("20"));
        relogin("13800000002", "123456");
        // Tapping the bubble is what starts the details screen; startedBy reads that intent back
        // from the chat.
        ConversationActivity chat = tap(receive("10001", PRIVATE, "10001", content).getMessage());
        assertEquals("您收到一笔转账请确认！", text(row(chat, 0), R.id.tv_money));
        CheckTransAccountActivity check = details(startedBy(chat));
        assertEquals("¥20.00", text(check, R.id.tv_amount));
        assertEquals("待确认收款", text(check, R.id.tv_describe));
        click(check, R.id.btn_accept);
        waitToast("已确认收款，请到账单查看");
        assertEquals("已收款", text(check, R.id.tv_describe));
        // The balance is read from the test server rather than from the screen, so it checks that
        // the payment itself went through.
        assertEquals(520.0, server.balanceOf("10002"), 0.001);
        // The bubble in the chat that is still open is redrawn with the accepted text without
        // reopening the chat.
        assertEquals("成功收款20.00元", text(row(chat, 0), R.id.tv_money));
    }

    @Test
    public void transferStatesPendingAcceptedAndReturnedAfterADay() throws Exception {
        relogin("13800000001", "123456");
        // Two transfers from 10001 to 10002: the one for 20 is accepted later, the one for 30 is
        // left to lapse.
        String accepted = transfer("20"), returned = transfer("30");
        // pending, seen by the sender: no accept button, and his bubble says what he sent
        CheckTransAccountActivity check = details(accepted);
        assertEquals("待确认收款", text(check, R.id.tv_describe));
        assertEquals(View.GONE, check.findViewById(R.id.btn_accept).getVisibility());
        // Inserted into 10001's own chat with 10002 as a message from 10001, so the bubble is
        // drawn as outgoing.
        receive("10001", PRIVATE, "10002", TransAccountMessage.obtain("20", "10002", "", "10001", null, accepted));
        View row = row(chat("private", "10002"), 0);
        assertEquals("转账给对方20.00元", text(row, R.id.tv_money));
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so only left or right is
        // compared; RIGHT is the sender's own side.
        assertEquals(Gravity.RIGHT, ((LinearLayout) row.findViewById(R.id.content_layout)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        // no amount in his own bubble, none readable in a received one's extra: drawn without it
        receive("10001", PRIVATE, "10002", TransAccountMessage.obtain("", "10002", "", "10001", null, accepted));
        Message got = receive("10002", PRIVATE, "10002", TransAccountMessage.obtain("5", "10001", "", "10002", null, returned)).getMessage();
        RongIM.getInstance().setMessageExtra(got.getMessageId(), "{\"amount\":\"\"}", null);
        ConversationActivity chat = chat("private", "10002");
        // Row 0 is the first inserted bubble, row 1 the outgoing one with no amount, row 2 the
        // received one whose extra was overwritten.
        assertEquals("转账给对方", text(row(chat, 1), R.id.tv_money));
        assertEquals("您已成功收款", text(row(chat, 2), R.id.tv_money));

        // returned: 小红 takes the first; the second lapses while its details are open
        relogin("13800000002", "123456");
        // Code 0 is success for this call, while the friend and password calls elsewhere in these
        // tests expect 200.
        assertEquals(0, new SealAction(app).acceptTransAccount(accepted).getCode());
        check = details(returned);
        // The transfer is still pending for its receiver, so the accept button is shown.
        assertEquals(View.VISIBLE, check.findViewById(R.id.btn_accept).getVisibility());
        // Moves the server clock on by 86,400,000 ms, exactly 24 hours. The open transfer expires
        // while the screen still shows it as pending, so the server refuses the accept.
        server.advanceClock(86400000L);
        click(check, R.id.btn_accept);
        waitToast("转账已过期退回");
        // Reopening loads the expired state fresh from the server.
        check = details(returned);
        assertEquals("超时未领取，已退回原账户", text(check, R.id.tv_describe));
        assertEquals(View.GONE, check.findViewById(R.id.btn_accept).getVisibility());
        // The returned 30 came back to 10001, so only the accepted 20 stays deducted from its
        // balance.
        assertEquals(980.0, server.balanceOf("10001"), 0.001);

        // accepted, seen by the sender
        relogin("13800000001", "123456");
        check = details(accepted);
        assertEquals("对方已收款", text(check, R.id.tv_describe));
        // The end time must start with a four-digit year after the label, so any formatted date
        // passes.
        assertTrue(text(check, R.id.tv_endTime).matches("收款时间：\\d{4}-.+"));
    }

    @Test
    public void gifMessageIsDrawnOnItsSenderSide() {
        relogin("13800000001", "123456");
        // Rows are read back in this order: the first from 10002, drawn on the left, the second
        // from the logged-in 10001, drawn on the right.
        String[] senders = {"10002", "10001"};
        for (String from : senders) {
            // Each GIF is built from JSON bytes naming a loopback URL and the same sender id in
            // fromid.
            receive(from, PRIVATE, "10002", new GifImageMessage(("{\"imageUrl\":\"http://127.0.0.1/gif/" + from + ".gif\",\"fromid\":\"" + from + "\"}").getBytes()));
        }
        ConversationActivity chat = chat("private", "10002");
        for (int i = 0; i < senders.length; i++) {
            View row = row(chat, i);
            int side = ((LinearLayout) row.findViewById(R.id.content_layout)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            assertEquals(senders[i].equals("10001") ? Gravity.RIGHT : Gravity.LEFT, side);
            // Glide keeps its Request as the view tag once a load into the view has started, so an
            // instance here shows the image load was begun.
            assertTrue(row.findViewById(R.id.iv_gif).getTag() instanceof Request);
        }
    }

    @Test
    public void applicationRegistersTheChatTypesProvidersAndPlugins() {
        assertTrue(RongIM.getInstance().getRegisteredMessageTypes().containsAll(
                Arrays.asList(RedPackageMessage.class, TransAccountMessage.class, GifImageMessage.class)));
        Set<Class<?>> providers = new HashSet<>();
        // Provider instances are reduced to their classes, so the check holds whatever other
        // templates are also registered.
        for (IContainerItemProvider.MessageProvider p : RongIM.getInstance().getMessageTemplates()) {
            providers.add(p.getClass());
        }
        assertTrue(providers.containsAll(Arrays.asList(RedPackageMessageProvider.class, TransAccountMessageProvider.class, GifImageMessageProvider.class)));
        for (Conversation.ConversationType type : new Conversation.ConversationType[]{PRIVATE, GROUP}) {
            // A TreeSet sorts the titles and drops duplicates, so the string compares the exact
            // set across all modules in a fixed order; private and group chats both expect exactly
            // these two.
            Set<String> titles = new TreeSet<>();
            for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
                for (IPluginModule plugin : m.getPluginModules(type)) {
                    titles.add(plugin.obtainTitle(app));
                }
            }
            assertEquals("[红包, 转账]", titles.toString());
        }
    }

    @Test
    public void pluginsRefuseStrangersBlocksAndADroppedConnection() throws Exception {
        relogin("13800000001", "123456");
        // the chat is left before the friend check answers: nothing is shown or opened
        for (String plugin : new String[]{"红包", "转账"}) {
            // A fresh chat with 10002 is built and set up here rather than through open, so that
            // it can be destroyed right after the button is tapped.
            ActivityController<ConversationActivity> left = Robolectric.buildActivity(ConversationActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + app.getPackageName() + "/conversation/private?targetId=10002"))).setup();
            plugin(left.get(), plugin);
            left.destroy();
            // 50 rounds of 20 ms advance both the scheduler, through later, and real time for
            // about one second, enough for a background answer to arrive and be posted.
            for (int i = 0; i < 50; i++) {
                later(20);
                Thread.sleep(20);
            }
            // The destroyed chat started no activity.
            assertNull(shadowOf(left.get()).getNextStartedActivity());
        }
        // 10004 is not yet a friend of 10001.
        plug("红包", "10004", "你们不是好友关系，不能发送红包");
        // 小明 befriends 小李, whom he had blocked
        assertEquals(200, new SealAction(app).sendFriendInvitation("", "13800000004", "").getCode());
        plug("红包", "10004", "您已把对方拉黑，暂时不能发送消息");
        plug("转账", "10004", "您已把对方拉黑，暂时不能发送消息");

        // On 10004's side the same block is reported the other way round.
        relogin("13800000004", "123456");
        plug("红包", "10001", "对方已把你拉黑，暂时不能发送消息");
        // With the chat connection dropped, each plug-in names its own feature in the failure
        // text.
        RongIM.getInstance().disconnect();
        plug("红包", "10001", "聊天服务器连接失败,红包功能暂时无法使用");
        plug("转账", "10001", "聊天服务器连接失败,转账功能暂时无法使用");
    }

    @Test
    public void chatSetsAMissingPayPasswordWithTwoEntriesAndRestartsOnAMismatch() throws Exception {
        // 小刚 has none: the transfer plug-in asks for it
        relogin("13800000003", "654321");
        // 10003 has no pay password, so the transfer plug-in opens the set dialog.
        plug("转账", "10001", "请先设置支付密码");
        enterTwice("135790");
        // redCheckPsw checks the new password against the server, which confirms that the dialogs
        // stored it.
        assertEquals(200, new SealAction(app).redCheckPsw("135790").getCode());

        // 小李 has none either: after a failed check a red packet bubble checks again, then asks for it
        relogin("13800000004", "123456");
        // Forces the state left by a failed startup pay-password check; the first tap reports the
        // failure and starts the check again, which clears the flag.
        SealConst.CheckPayPwdFail = true;
        Message packet = receive("10001", PRIVATE, "10001", RedPackageMessage.obtain("恭喜发财", "10001", "1", "", 1, "10004", "", "小明")).getMessage();
        tap(packet);
        waitToast("服务器数据获取失败，请稍后再试！");
        waitUntil("pay password checked again", () -> !SealConst.CheckPayPwdFail);
        tap(packet);
        waitToast("请先设置支付密码");
        enterTwice("246810");
        assertEquals(200, new SealAction(app).redCheckPsw("246810").getCode());
        // isSetPayPwd is the app-side flag that is set once the password is stored.
        assertTrue(SealConst.isSetPayPwd);
    }

    /** Both keyboard entries, first with a mismatch that restarts them, then matching. */
    private void enterTwice(String password) {
        // Entries 0 and 1 differ, so the dialog starts over; entries 2 and 3 match.
        String[] entries = {"111111", "222222", password, password};
        for (int i = 0; i < entries.length; i++) {
            // Each entry waits for a dialog holding the keyboard before typing into it.
            dialogWith(R.id.custom_key_board);
            // Even indices show the set title and odd ones the confirm title: 0 set, 1 confirm, 2
            // set again after the restart, 3 confirm. The id 0 makes text read the given view
            // itself.
            assertEquals(i % 2 == 0 ? "设置支付密码" : "确认支付密码", text(ShadowDialog.getLatestDialog().findViewById(R.id.tv_title), 0));
            payKeys(entries[i]);
            // Only the mismatch at index 1 raises this toast.
            if (i == 1) {
                waitToast("两次密码输入不一致!");
            }
        }
        waitToast("支付密码设置成功!");
    }

    /** Taps the plug-in's button in the private chat with the target, and waits for the toast. */
    private void plug(String plugin, String target, String toast) {
        // Clears earlier toasts so that waitToast cannot match one left by a previous step.
        ShadowToast.reset();
        plugin(chat("private", target), plugin);
        waitToast(toast);
    }

    /** A transfer from the logged-in 小明 to 小红, made through the app's wallet calls; returns its id. */
    private String transfer(String amount) throws Exception {
        SealAction action = new SealAction(app);
        // The proof returned by checking 10001's wallet password is passed to startTransAccount,
        // so this call has to come first; the data returned is the new transfer's id.
        int prove = action.checkWalletPsw("10001", "123456", 1).getData().getPayProve();
        return action.startTransAccount(amount, "10002", prove, "").getData();
    }

    private CheckTransAccountActivity details(String transId) {
        // The id travels in the transId extra, which is what the details screen loads the transfer
        // by.
        return details(new android.content.Intent(app, CheckTransAccountActivity.class).putExtra("transId", transId));
    }

    private CheckTransAccountActivity details(android.content.Intent intent) {
        CheckTransAccountActivity check = open(CheckTransAccountActivity.class, intent);
        // ll_container becomes visible once the details are loaded, so callers read texts only
        // after the data has arrived.
        waitUntil("transfer details", () -> check.findViewById(R.id.ll_container).getVisibility() == View.VISIBLE);
        return check;
    }

    private static String text(View root, int id) {
        // An id of 0 means root is itself the TextView, as for a dialog title that has already
        // been found.
        return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }
}
