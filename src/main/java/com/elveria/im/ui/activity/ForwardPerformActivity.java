/*
 * Shows a small centred confirmation window for forwarding one stored message to one chosen user,
 * then sends a copy of it. The message and the target both come from the static fields
 * SealConst.messagedata and SealConst.targetUser, which the caller must set before starting this
 * activity. initView fills in the target's name and portrait and previews the message: the
 * thumbnail for an image, or the escaped text. Tapping send runs reSendMessage, which builds new
 * content of the same type and sends it to the target as a private conversation through RongIM. On
 * success both static fields are cleared, RESULT_OK is set and the window closes; on failure a
 * toast is shown and the fields stay set, so the user can tap send again.
 */
package com.elveria.im.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.constant.SealConst;
import com.elveria.im.ui.widget.LoadDialog;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.GlideUtil;
import com.elveria.im.utils.ScreenUtil;

import io.rong.imkit.RongIM;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

public class ForwardPerformActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Clearing the decor view's padding keeps it from shrinking the content inside the width
        // set below.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();

        // The window width is four fifths of the first value in the array that ScreenUtil returns,
        // computed in integer maths with the multiply first; for 1080 that is 4320 / 5 = 864.
        lp.width = ScreenUtil.getTotalHeight(this)[0] * 4 / 5;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        // The window attributes are set before the layout is inflated, so the content is laid out
        // at the final width and height.
        setContentView(R.layout.activity_forward_perform);

        initView();
    }

    private void initView() {
        // Only the message is checked here, but the lines below also read SealConst.targetUser, so
        // both must be set before this activity starts.
        if (null == SealConst.messagedata) {
            Toast.makeText(ForwardPerformActivity.this, "消息发送失败，消息不存在", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ImageView iv_targetpic = findViewById(R.id.iv_targetpic);
        View contact_portrait = findViewById(R.id.contact_portrait);
        TextView tv_targetname = findViewById(R.id.tv_targetname);
        ImageView iv_messagepic = findViewById(R.id.iv_messagepic);
        TextView tv_messagename = findViewById(R.id.tv_messagename);
        TextView tv_cancel = findViewById(R.id.tv_cancel);
        TextView tv_send = findViewById(R.id.tv_send);
        // The target's extra value is shown when it is non-null and not empty; otherwise the name
        // is shown, so an extra of "" falls back to the name.
        tv_targetname.setText(CommonUtil.getString(null != SealConst.targetUser.getExtra() &&
                !SealConst.targetUser.getExtra().isEmpty() ?
                SealConst.targetUser.getExtra() : SealConst.targetUser.getName()));

        iv_targetpic.setVisibility(View.VISIBLE);
        // A target with no portrait loads an empty path.
        String path = SealConst.targetUser.getPortraitUri() == null ? "" : CommonUtil.getString(SealConst.targetUser.getPortraitUri().toString());
        GlideUtil.Load(ForwardPerformActivity.this, path, iv_targetpic, 40, 40);

        tv_cancel.setOnClickListener(this);
        tv_send.setOnClickListener(this);
        String url = null;
        // Only the picture and text types get a preview; for any other type both preview views
        // keep the visibility the layout gives them.
        switch (SealConst.messagedata.getMsgType()) {

            case MessagPic:
                ImageMessage imageMessage = (ImageMessage) SealConst.messagedata.getMessage().getContent();

                // The thumbnail URI is preferred because it is a smaller image; the remote URI is
                // used only when no thumbnail is set.
                if (imageMessage.getThumUri() != null) {
                    url = CommonUtil.getString(imageMessage.getThumUri().toString());
                } else {
                    url = CommonUtil.getString(imageMessage.getRemoteUri().toString());
                }
                GlideUtil.Load(ForwardPerformActivity.this, url, iv_messagepic);
                iv_messagepic.setVisibility(View.VISIBLE);

                break;
            case MessagText:

                TextMessage textMessage = (TextMessage) SealConst.messagedata.getMessage().getContent();
                String content = textMessage.getContent();

                // The text is escaped before it is placed inside the HTML markup, so it shows as
                // written.
                tv_messagename.setText(Html.fromHtml("<big><font color=" + "\"" + "#000000" + "\"" + ">" + Html.escapeHtml(content) + "</font> " + "</big> "));
                tv_messagename.setVisibility(View.VISIBLE);

                break;

        }


    }

    @Override
    public void onClick(View view) {
        // Cancel only closes the window and leaves the static message and target in place.
        int viewId = view.getId();
        if (viewId == R.id.tv_cancel) {
            finish();

        } else if (viewId == R.id.tv_send) {
            reSendMessage();

        }


    }

    public void getStatus(String targetid, String cmID) {
    }

    /**
     * The loading dialog is shown before the send starts; each callback and the catch block below
     * dismiss it again.
     */
    private void reSendMessage() {
        LoadDialog.show(ForwardPerformActivity.this);
        switch (SealConst.messagedata.getMsgType()) {
            case MessagPic:
                ImageMessage imageMessages = (ImageMessage) SealConst.messagedata.getMessage().getContent();
                try {

                    // A new ImageMessage is built from the original's thumbnail and local URIs, so
                    // the original content object is not sent again; its remote URI is copied only
                    // when one exists.
                    ImageMessage imgmsg = ImageMessage.obtain(imageMessages.getThumUri(), imageMessages.getLocalUri());
                    if (imageMessages.getRemoteUri() != null) {
                        imgmsg.setRemoteUri(imageMessages.getRemoteUri());
                    }
                    // The two nulls are the push content and push data arguments, so no custom
                    // push text is attached; the result arrives later through the callback, not
                    // from this call.
                    RongIM.getInstance().sendMessage(
                            Message.obtain(SealConst.targetUser.getUserId(),
                                    Conversation.ConversationType.PRIVATE, imgmsg), null, null, new IRongCallback.ISendMessageCallback() {
                                @Override
                                public void onAttached(Message message) {

                                }

                                @Override
                                public void onSuccess(Message message) {
                                    LoadDialog.dismiss(ForwardPerformActivity.this);
                                    // The shared message and target are cleared only after a
                                    // successful send, so nothing stale is left for the next
                                    // forward.
                                    SealConst.messagedata = null;
                                    SealConst.targetUser = null;
                                    Toast.makeText(ForwardPerformActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                    // The result is set before finish so the calling screen
                                    // receives RESULT_OK.
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    LoadDialog.dismiss(ForwardPerformActivity.this);
                                    String errorString = "";
                                    // Three error codes get a reason appended to the failure
                                    // toast; any other code leaves errorString empty and shows the
                                    // plain failure text.
                                    switch (errorCode) {
                                        case REJECTED_BY_BLACKLIST:
                                            errorString = "您被对方拉黑或已拉黑对方";
                                            break;
                                        case NOT_IN_GROUP:
                                            errorString = "您不在该群中";
                                            break;
                                        case FORBIDDEN_IN_GROUP:
                                            errorString = "该群处于禁言状态";
                                            break;
                                    }
                                    if (errorString.length() > 0)
                                        Toast.makeText(ForwardPerformActivity.this, "发送失败," + errorString, Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(ForwardPerformActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                } catch (Exception e) {
                    // The catch covers exceptions thrown while the message is built or handed to
                    // RongIM; errors the library reports later arrive through onError instead.
                    e.printStackTrace();
                    LoadDialog.dismiss(ForwardPerformActivity.this);
                    Toast.makeText(ForwardPerformActivity.this, "消息发送异常", Toast.LENGTH_SHORT).show();
                }

                break;
            case MessagText:
                TextMessage txtMessages = (TextMessage) SealConst.messagedata.getMessage().getContent();
                try {
                    // Only the text content is copied into the new TextMessage, so other fields of
                    // the original content are not carried over.
                    TextMessage txtmsg = TextMessage.obtain(txtMessages.getContent());
                    RongIM.getInstance().sendMessage(
                            Message.obtain(SealConst.targetUser.getUserId(),
                                    Conversation.ConversationType.PRIVATE, txtmsg), null, null, new IRongCallback.ISendMessageCallback() {
                                @Override
                                public void onAttached(Message message) {
                                    // onAttached only logs; the loading dialog stays until
                                    // onSuccess or onError.
                                    Log.e("tag", "onAttached:");
                                }

                                @Override
                                public void onSuccess(Message message) {
                                    LoadDialog.dismiss(ForwardPerformActivity.this);
                                    SealConst.messagedata = null;
                                    SealConst.targetUser = null;
                                    Toast.makeText(ForwardPerformActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                    LoadDialog.dismiss(ForwardPerformActivity.this);
                                    String errorString = "";
                                    switch (errorCode) {
                                        case REJECTED_BY_BLACKLIST:
                                            errorString = "您被对方拉黑或已拉黑对方";
                                            break;
                                        case NOT_IN_GROUP:
                                            errorString = "您不在该群中";
                                            break;
                                        case FORBIDDEN_IN_GROUP:
                                            errorString = "该群处于禁言状态";
                                            break;
                                    }
                                    if (errorString.length() > 0)
                                        Toast.makeText(ForwardPerformActivity.this, "发送失败," + errorString, Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(ForwardPerformActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                    LoadDialog.dismiss(ForwardPerformActivity.this);
                    Toast.makeText(ForwardPerformActivity.this, "消息发送异常", Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void finish() {
        super.finish();
        // Every close path, including the early return in initView and the success callbacks, goes
        // through this override and so plays the same exit animation.
        overridePendingTransition(R.anim.transactivity_show,R.anim.transactivity_hide);
    }
}
