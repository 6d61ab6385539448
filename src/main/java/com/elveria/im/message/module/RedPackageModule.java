/*
 * Adds a red-packet entry to the chat extension panel by supplying its icon and title and, on tap,
 * opening the send screen. A tap does anything only when it is not reported as a double click and
 * the IM connection is CONNECTED. In a group chat the send screen opens at once with the member
 * count held in SealConst. In a private chat SealUserInfoManager is first asked for friendship and
 * block status, and the screen opens only for a friend with no block on either side. Every other
 * outcome ends in a toast.
 */
package com.elveria.im.message.module;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.elveria.im.R;
import com.elveria.im.SealUserInfoManager;
import com.elveria.im.constant.SealConst;
import com.elveria.im.server.response.FriendBlackBean;
import com.elveria.im.ui.activity.SendRedPacketActivity;
import com.elveria.im.utils.CommonUtil;
import com.elveria.im.utils.NToast;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

public class RedPackageModule implements IPluginModule {
    @Override
    public Drawable obtainDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.newredpacket);
    }

    @Override
    public String obtainTitle(Context context) {
        return context.getResources().getString(R.string.redpackage);
    }

    @Override
    public void onClick(final Fragment currentFragment, final RongExtension extension) {
        // When CommonUtil.doubleClick() returns true the tap is dropped silently, with no toast.
        if(!CommonUtil.doubleClick()){
            // The status is compared with equals against CONNECTED, so any other state, such as
            // connecting or disconnected, goes to the connection-failure toast at the end.
            if(RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED)){
                Conversation.ConversationType type = extension.getConversationType();
                // Only GROUP and PRIVATE are handled; any other conversation type falls through
                // with no feedback at all.
                if (type == Conversation.ConversationType.GROUP) {
                    String targetId = extension.getTargetId();
                    // true selects group mode; SealConst.CurrentGroupMemberSize is a shared static
                    // read at tap time, so whatever value was last stored there is passed on.
                    SendRedPacketActivity.launch(currentFragment.getActivity(),true, SealConst.CurrentGroupMemberSize,targetId);
                } else if (type == Conversation.ConversationType.PRIVATE) {
                    String targetId = extension.getTargetId();
                    // The result arrives asynchronously, so the fragment may have left its
                    // activity by then; nothing is shown or opened in that case.
                    SealUserInfoManager.getInstance().getFriendBlack(targetId, new SealUserInfoManager.ResultCallback<FriendBlackBean>() {
                        @Override
                        public void onSuccess(FriendBlackBean friendBlackBean) {
                            if (currentFragment.getActivity() == null) {
                                return;
                            }
                            // Code 1 shows the server's own message and 200 is the only path that
                            // can open the screen; any other code, or a 200 with a null result,
                            // shows the generic server-error toast.
                            if(friendBlackBean.getCode()==1){
                                Toast.makeText(currentFragment.getActivity(),friendBlackBean.getMessage(),Toast.LENGTH_SHORT).show();
                            }else if(friendBlackBean.getCode()==200){
                                if(friendBlackBean.getResult()!=null){
                                    // The checks run in a fixed order: friendship first, then
                                    // whether any block exists, then which side set it. Only a
                                    // friend with no block reaches the launch.
                                    if(friendBlackBean.getResult().isIsFriend()){//判断是否是好友
                                        if(friendBlackBean.getResult().isIsBlack()){//判断是否被拉黑
                                            if(friendBlackBean.getResult().isOwnBlack()){//判断是用户否把对方拉黑
                                                Toast.makeText(currentFragment.getActivity(),"您已把对方拉黑，暂时不能发送消息",Toast.LENGTH_SHORT).show();
                                            }else{
                                                Toast.makeText(currentFragment.getActivity(),"对方已把你拉黑，暂时不能发送消息",Toast.LENGTH_SHORT).show();
                                            }
                                        }else{
                                            String targetId = extension.getTargetId();
                                            // false selects one-to-one mode, and no group member
                                            // count is passed.
                                            SendRedPacketActivity.launch(currentFragment.getActivity(),false,"",targetId);
                                        }
                                    }else{
                                        NToast.shortToast(currentFragment.getActivity(),"你们不是好友关系，不能发送红包");
                                    }
                                }else{
                                    NToast.shortToast(currentFragment.getActivity(),"服务器异常,请稍后再试");
                                }
                            }else{
                                NToast.shortToast(currentFragment.getActivity(),"服务器异常,请稍后再试");
                            }
                        }

                        @Override
                        public void onError(String errString) {
                            if (currentFragment.getActivity() == null) {
                                return;
                            }
                            // The error text is ignored and the same generic server-error toast as
                            // above is shown.
                            Toast.makeText(currentFragment.getActivity(),"服务器异常,请稍后再试",Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            }else{
                Toast.makeText(currentFragment.getContext(), "聊天服务器连接失败,红包功能暂时无法使用", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        data.getStringExtra("");
    }
}
