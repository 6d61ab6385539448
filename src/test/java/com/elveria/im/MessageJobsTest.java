/*
 * Tests the forward screen and the picture viewer. A forward is staged by forward, which puts the
 * message and the target user into SealConst statics as a chat's forward action does;
 * ForwardPerformActivity reads them when it opens, and clearForward empties them after each test.
 * Sent messages are checked through lastMessage in the private chat with the target, and the
 * viewer through its pager and counter.
 */
package com.elveria.im;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elveria.im.constant.SealConst;
import com.elveria.im.message.MessageData;
import com.elveria.im.ui.activity.BigImageActivity;
import com.elveria.im.ui.activity.ForwardPerformActivity;
import com.elveria.im.ui.widget.ZoomableImageView;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Forwarding a message, the picture viewer. */
public class MessageJobsTest extends AppTest {

    @After
    public void clearForward() {
        SealConst.messagedata = null;
        SealConst.targetUser = null;
    }

    @Test
    public void forwardsTextAndPictureToTheChosenUser() {
        loginAs("13800000001", "123456");
        forward(TextMessage.obtain("周末一起吃饭"), MessageData.MessageType.MessagText);
        // The screen shows the staged target and the text of the staged message.
        ForwardPerformActivity text = open(ForwardPerformActivity.class);
        assertEquals("小刚", text(text, R.id.tv_targetname));
        assertEquals("周末一起吃饭", text(text, R.id.tv_messagename).trim());
        click(text, R.id.tv_send);
        waitToast("发送成功");
        // A successful send closes the screen and clears messagedata.
        assertTrue(text.isFinishing());
        assertNull(SealConst.messagedata);
        // The forward goes out from the logged-in 10001 to 10003, not to 10002, the chat the
        // message came from.
        Message sent = lastMessage(Conversation.ConversationType.PRIVATE, "10003");
        assertEquals("10001", sent.getSenderUserId());
        assertEquals("周末一起吃饭", ((TextMessage) sent.getContent()).getContent());

        // The remote URI is set separately from the thumbnail and local URIs; the sent copy must
        // keep the remote URI and the thumbnail.
        ImageMessage picture = ImageMessage.obtain(Uri.parse("file:///thumb.jpg"), Uri.parse("file:///local.jpg"));
        picture.setRemoteUri(Uri.parse("http://127.0.0.1/flower.jpg"));
        forward(picture, MessageData.MessageType.MessagPic);
        ForwardPerformActivity pic = open(ForwardPerformActivity.class);
        assertEquals(View.VISIBLE, pic.findViewById(R.id.iv_messagepic).getVisibility());
        click(pic, R.id.tv_send);
        waitToast("发送成功");
        ImageMessage sentPicture = (ImageMessage) lastMessage(Conversation.ConversationType.PRIVATE, "10003").getContent();
        assertEquals("http://127.0.0.1/flower.jpg", sentPicture.getRemoteUri().toString());
        assertEquals("file:///thumb.jpg", sentPicture.getThumUri().toString());
    }

    /** No message to forward closes the screen; a failed or refused send keeps it and the message. */
    @Test
    public void forwardFailures() {
        // Nothing is staged yet, so the screen reports the missing message and closes itself.
        ForwardPerformActivity none = open(ForwardPerformActivity.class);
        waitToast("消息发送失败，消息不存在");
        assertTrue(none.isFinishing());
        forward(TextMessage.obtain("你好"), MessageData.MessageType.MessagText);
        // With no login in this test the send fails; the screen and the staged message both stay.
        ForwardPerformActivity offline = open(ForwardPerformActivity.class);
        click(offline, R.id.tv_send);
        waitToast("发送失败");
        assertFalse(offline.isFinishing());
        assertNotNull(SealConst.messagedata);
        // 小明 (no portrait here) has blocked 小李: the chat service refuses 小李's forward to him
        loginAs("13800000004", "123456");
        // Only the target is replaced; the text staged above is sent again.
        SealConst.targetUser = new UserInfo("10001", "小明", null);
        ForwardPerformActivity blocked = open(ForwardPerformActivity.class);
        click(blocked, R.id.tv_send);
        waitToast("发送失败,您被对方拉黑或已拉黑对方");
        assertFalse(blocked.isFinishing());
    }

    @Test
    public void viewerPagesThroughPictures() {
        ArrayList<String> pics = new ArrayList<>(Arrays.asList("http://127.0.0.1/a.jpg", "http://127.0.0.1/b.jpg"));
        // Position 1 asks for the second picture, and showtitle makes the counter visible.
        Intent intent = new Intent(app, BigImageActivity.class).putStringArrayListExtra("piclist", pics)
                .putExtra("position", 1).putExtra("showtitle", true);
        BigImageActivity viewer = open(BigImageActivity.class, intent);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Each page of the pager is a ZoomableImageView.
        assertTrue(pager.getChildAt(0) instanceof ZoomableImageView);
        // The counter shows position + 1 over the count: 1 + 1 = 2 of 2.
        assertEquals("2 /2", text(viewer, R.id.tv_piccount).trim());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.tv_piccount).getVisibility());
        click(viewer, R.id.tv_back);
        assertTrue(viewer.isFinishing());
    }

    /** What a chat's forward action leaves for ForwardPerformActivity: the message and 小刚 as target. */
    private static void forward(MessageContent content, MessageData.MessageType type) {
        // The message comes from the chat with 10002, so the target set below differs from where
        // it came from.
        Message message = Message.obtain("10002", Conversation.ConversationType.PRIVATE, content);
        SealConst.messagedata = new MessageData(UIMessage.obtain(message), type);
        SealConst.targetUser = new UserInfo("10003", "小刚", Uri.parse(""));
    }

}
