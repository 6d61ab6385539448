/*
 * Follows red packets from the send screen to a chat bubble, the grab dialog and the result
 * screen, switching between users 10001 and 10002 by logging in again. A packet is sent under one
 * login; the test keeps the message that was sent and replays it as an incoming message in the
 * other user's chat, then taps it there. Balances are read from the test server after each step.
 * The state test runs in order on a shared server clock: one packet is grabbed, then the clock is
 * moved a day so the rest lapse and are refunded.
 */
package com.elveria.im;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.constant.SealConst;
import com.elveria.im.ui.activity.ConversationActivity;
import com.elveria.im.ui.activity.MainActivity;
import com.elveria.im.ui.activity.RedPacketResultActivity;
import com.elveria.im.ui.activity.SendRedPacketActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;


import io.rong.imkit.RongIM;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;

import static io.rong.imlib.model.Conversation.ConversationType.GROUP;
import static io.rong.imlib.model.Conversation.ConversationType.PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class RedPacketJobsTest extends AppTest {

    /**
     * Robolectric's media player needs media info for a data source before it can prepare it; this
     * provider returns a default info for every source.
     */
    @Before
    public void soundPlays() {
        // the grab button plays res/raw/shake_match.wav
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    @Test
    public void pluginSendsAPacketThatTheFriendGrabs() {
        relogin("13800000002", "123456");
        ConversationActivity chat = chat("private", "10001");
        plugin(chat, "红包");
        SendRedPacketActivity send = open(SendRedPacketActivity.class, startedBy(chat));
        type(send, R.id.edi_money, "8.88");
        type(send, R.id.edi_greeting, "新年快乐");
        clearTapGuard();
        click(send, R.id.btn_send);
        payKeys("123456");
        waitUntil("packet sent", send::isFinishing);
        // The sender 10002 pays 8.88 from 500, leaving 491.12.
        assertEquals(491.12, server.balanceOf("10002"), 0.001);
        View bubble = row(chat, 0);
        assertEquals("新年快乐", text(bubble, R.id.tv_detail));
        // Masking with HORIZONTAL_GRAVITY_MASK drops the vertical bits, so only the side is
        // compared; the sender's own bubble sits on the right.
        assertEquals(Gravity.RIGHT, ((LinearLayout) bubble.findViewById(R.id.content_layout)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        // The sent message is kept before logging in as the receiver, who replays it as incoming
        // below.
        Message packet = lastMessage(PRIVATE, "10001");
        relogin("13800000001", "123456");
        // the packet carries no avatar, and the chat's cache has 小红 with no portrait
        RongIM.getInstance().refreshUserInfoCache(new UserInfo("10002", "小红", null));
        // The same packet, now received from 10002, is tapped in 10001's chat and opens the grab
        // dialog.
        chat = tap(received(packet, "10002"));
        assertEquals(Gravity.LEFT, ((LinearLayout) row(chat, 0).findViewById(R.id.content_layout)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        Dialog grab = dialogWith(R.id.bt_qiang);
        assertEquals("小红", text(grab.findViewById(R.id.tv_name), 0));
        grab.findViewById(R.id.bt_qiang).performClick();
        RedPacketResultActivity result = open(RedPacketResultActivity.class, startedBy(chat));
        assertEquals("¥8.88", text(result, R.id.tv_money));
        assertEquals("小红的红包", text(result, R.id.tv_name));
        View line = line(result, 0);
        assertEquals("小明", text(line, R.id.tv_name));
        assertEquals("8.88元", text(line, R.id.tv_money));
        // The receiver 10001 goes from 1000 to 1000 + 8.88 = 1008.88.
        assertEquals(1008.88, server.balanceOf("10001"), 0.001);
    }

    @Test
    public void packetStatesMineGrabbedAllGrabbedAndExpired() {
        MainActivity main = relogin("13800000001", "123456");
        // A personal packet to 10002 of 8 with the count left blank; the two group packets to
        // 20001 are 1 in one share and 2 in two shares.
        Message personal = sendPacket(main, false, "10002", "8", "");
        Message single = sendPacket(main, true, "20001", "1", "1");
        Message pair = sendPacket(main, true, "20001", "2", "2");
        // mine: the sender's own personal packet opens its details, still waiting for the friend
        RedPacketResultActivity r = tapForResult(personal);
        assertEquals("红包待领取,共8.0元", text(r, R.id.tv_hongbaocount));
        // The sender took no share of his own personal packet, so no amount line is shown.
        assertEquals(View.GONE, r.findViewById(R.id.tv_money).getVisibility());

        // grabbed: 小红 takes the only share; tapping again shows her share, no second grab
        relogin("13800000002", "123456");
        Message mine = received(single, "20001");
        ConversationActivity chat = tap(mine);
        dialogWith(R.id.bt_qiang).findViewById(R.id.bt_qiang).performClick();
        // The single share of 1 goes to the grabber, who shows ¥1.00.
        assertEquals("¥1.00", text(open(RedPacketResultActivity.class, startedBy(chat)), R.id.tv_money));
        r = tapForResult(mine);
        assertEquals("¥1.00", text(r, R.id.tv_money));
        assertTrue(text(r, R.id.tv_hongbaocount).startsWith("已领取1/1个，共1.0元，"));
        // 10002 goes from 500 to 501.0 with that share.
        assertEquals(501.0, server.balanceOf("10002"), 0.001);

        // expired for the receiver: a day later the personal packet she never opened has lapsed
        server.advanceClock(86400000L);
        chat = tap(received(personal, "10001"));
        Dialog expired = dialogWith(R.id.ll_chakanjilu);
        assertEquals(app.getString(R.string.hongbao_gethongbao_guoqi), text(expired.findViewById(R.id.tv_two), 0));
        expired.findViewById(R.id.ll_chakanjilu).performClick();
        r = open(RedPacketResultActivity.class, startedBy(chat));
        assertEquals("红包金额8.0元\n超过24小时未领取，红包已失效！", text(r, R.id.tv_two));

        // all grabbed: 小明 is too late for his own single-share group packet; the best share is marked
        relogin("13800000001", "123456");
        chat = tap(received(single, "20001"));
        Dialog empty = dialogWith(R.id.ll_chakanjilu);
        assertEquals("手慢了，红包派完了", text(empty.findViewById(R.id.tv_two), 0));
        empty.findViewById(R.id.ll_chakanjilu).performClick();
        r = open(RedPacketResultActivity.class, startedBy(chat));
        assertEquals("手慢了，红包未抢到！", text(r, R.id.tv_two));
        assertEquals("小红", text(line(r, 0), R.id.tv_name));
        // The best-share marker shows on the only line, the one grab that happened.
        assertEquals(View.VISIBLE, line(r, 0).findViewById(R.id.tv_best).getVisibility());

        // expired for the sender: the rest of the two-share packet went back to him
        chat = tap(received(pair, "20001"));
        dialogWith(R.id.ll_chakanjilu).findViewById(R.id.ll_chakanjilu).performClick();
        r = open(RedPacketResultActivity.class, startedBy(chat));
        assertEquals("红包超过24小时未领完,剩余金额已退回原账户。", text(r, R.id.tv_two));
        // 10001 paid 8 + 1 + 2 = 11 from 1000; the lapsed personal 8 and the untaken pair 2 came
        // back, so 1000 − 1 = 999.0.
        assertEquals(999.0, server.balanceOf("10001"), 0.001);
    }

    @Test
    public void groupPacketCountIsCheckedAgainstTheGroupAndTheAmount() {
        relogin("13800000001", "123456");
        ConversationActivity chat = chat("group", "20001");
        // The send screen reads the member count from the static SealConst fields, so the test
        // waits until the group load has set them before opening it.
        waitUntil("group member count", () -> SealConst.CurrentGroupMemberSize.equals("3"));
        assertEquals("20001", SealConst.CurrentGroupId);
        plugin(chat, "红包");
        SendRedPacketActivity send = open(SendRedPacketActivity.class, startedBy(chat));
        assertEquals("本群共3人", text(send, R.id.tv_member_count));
        // Each row is money, count and the toast expected when sending with those inputs.
        String[][] cases = {{"", "2", "请输入金额"}, {"1", "", "请输入红包个数"}, {"1", "4", "红包个数不能超过群人数3"}};
        for (String[] c : cases) {
            type(send, R.id.edi_money, c[0]);
            type(send, R.id.edi_count, c[1]);
            clearTapGuard();
            click(send, R.id.btn_send);
            waitToast(c[2]);
        }
        // three shares of two cents pass the screen but not the server, and nothing is paid
        type(send, R.id.edi_money, "0.02");
        type(send, R.id.edi_count, "3");
        clearTapGuard();
        click(send, R.id.btn_send);
        payKeys("123456");
        // 0.02 split in three is under one cent a share; the screen lets it through to the pay
        // step and the server refuses it.
        waitToast("红包个数不正确");
        assertFalse(send.isFinishing());
        // The refused send leaves the 1000 balance untouched.
        assertEquals(1000.0, server.balanceOf("10001"), 0.001);
    }

    /** Sends a packet on the send screen as the plug-in opens it; returns the chat message it sent. */
    private Message sendPacket(MainActivity main, boolean group, String target, String money, String count) {
        // Starts the send screen from the main screen with the group flag and target, as the chat
        // plug-in would.
        SendRedPacketActivity.launch(main, group, "0", target);
        SendRedPacketActivity send = open(SendRedPacketActivity.class, startedBy(main));
        type(send, R.id.edi_money, money);
        type(send, R.id.edi_count, count);
        clearTapGuard();
        click(send, R.id.btn_send);
        payKeys("123456");
        waitUntil("packet sent", send::isFinishing);
        // The message is read from the group or private conversation with the target, matching the
        // flag it was sent with.
        return lastMessage(group ? GROUP : PRIVATE, target);
    }

    /** The packet as the other side's chat receives it. */
    private static Message received(Message sent, String target) {
        return receive(sent.getSenderUserId(), sent.getConversationType(), target, sent.getContent()).getMessage();
    }

    private RedPacketResultActivity tapForResult(Message m) {
        // Taps the message and opens the result screen from the intent that tap started.
        return open(RedPacketResultActivity.class, startedBy(tap(m)));
    }

    private static View line(RedPacketResultActivity result, int position) {
        // The result lines are built from the list's adapter, so a line is read even if it is not
        // on screen.
        ListView list = (ListView) result.findViewById(R.id.pull_down_view);
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        // Id 0 means the given view is itself the TextView, as for views taken from a dialog.
        return ((TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }
}
