/*
 * Event payload classes passed through an event bus. Each nested class is a separate event type
 * that subscribers pick by class, and its public fields carry the data. Group ban, title,
 * member-count, group-info, manager-list, wallet and chat-code changes each have their own event,
 * and some events use annotation-checked constants to say which kind of update they carry.
 */
package com.elveria.im.message.event;

import android.support.annotation.IntDef;
import android.support.annotation.StringDef;

import com.elveria.im.server.response.GroupManagerListBean;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.ArrayList;

public class EventBusMSG {


    /**
     * Carries the changed message content and an int position for a chat UI refresh.
     */
    public static class RefreshChatFragmentUI {
        public MessageContent message;

        public int postion;

        public RefreshChatFragmentUI(MessageContent message, int postion) {
            this.message = message;
            this.postion = postion;
        }
    }

    public static class BanGroupEvent {
        public String message;
        public String extra;
        public String groupId;
        public String groupCreatorId;
        public boolean ban;

        /**
         * The parameter order differs from the field order: extra comes last here, and ban comes
         * before it.
         */
        public BanGroupEvent(String message, String groupId, String groupCreatorId, boolean ban, String extra) {
            this.message = message;
            this.extra = extra;
            this.ban = ban;
            this.groupId = groupId;
            this.groupCreatorId = groupCreatorId;

        }

    }

    public static class updateChatTitle {
        public String memberCount;

        public updateChatTitle(String memberCount) {
            this.memberCount = memberCount;
        }
    }

    /**
     * The constructor takes gid first and extra second, which is the reverse of the field
     * declaration order.
     */
    public static class updateGroupMemberCount {
        public String extra;
        public String gid;

        public updateGroupMemberCount(String gid, String extra) {
            this.extra = extra;
            this.gid = gid;
        }
    }


    /**
     * Has no fields; posting an instance is the whole signal.
     */
    public static class updateGroupMember {
    }

    public static class updateGroupInfo {
        public String title;
        public String groupId;
        public String avatar;

        /**
         * The nickName argument is stored in title.
         */
        public updateGroupInfo(String nickName, String groupId, String avatar) {

            this.title = nickName;
            this.groupId = groupId;
            this.avatar = avatar;
        }
    }

    public static class updateManagerInfo {
        /**
         * The constants are used as update-type tags, with reGetmanager and justDelManager
         * alongside add and delete.
         */
        public static final String addManaager = "addManaager";
        public static final String delManaager = "delManaager";
        public static final String justDelManager = "justDelManager";
        public static final String reGetmanager = "reGetmanager";

        /**
         * StringDef with SOURCE retention is checked only by lint, so at run time updatetype can
         * hold any string and subscribers should compare it against these constants.
         */
        @StringDef({addManaager, delManaager, reGetmanager, justDelManager})
        @Documented
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public @interface UpdateType {

        }

        public ArrayList<GroupManagerListBean.ResultBean> data;
        public String updatetype;

        public updateManagerInfo(ArrayList<GroupManagerListBean.ResultBean> data, @UpdateType String updatetype) {
            this.data = data;
            this.updatetype = updatetype;
        }
    }

    public static class updateWalletInfo {
        public static final int ADD_MONEY = 1;
        public static final int REDUCE_MONEY = 2;

        /**
         * Limits updatetype to 1 (ADD_MONEY) or 2 (REDUCE_MONEY) at lint time only. Nothing checks
         * the value at run time.
         */
        @IntDef({ADD_MONEY, REDUCE_MONEY})
        @Documented
        @Retention(RetentionPolicy.SOURCE)
        @Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
        public @interface UpdateType {

        }

        public String data;
        public int updatetype;

        public updateWalletInfo(String data, @UpdateType int updatetype) {
            this.data = data;
            this.updatetype = updatetype;
        }
    }

    /**
     * chatCode is final, so this event cannot change after it is created, unlike the other events,
     * whose fields are mutable.
     */
    public static class updateChatCode {
        public final String chatCode;

        public updateChatCode(String chatCode) {
            this.chatCode = chatCode;
        }
    }
}
