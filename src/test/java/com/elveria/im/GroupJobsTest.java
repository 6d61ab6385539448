/*
 * Covers join requests and group managers of group 20001 against the test server. Requests arrive
 * as system messages built by apply, are stored by the app and listed in
 * ApplyAddGroupListActivity; agreeing adds a member on the server and ignoring does not. Manager
 * screens are opened with openManagers, which keeps the SealConst statics and the intent's data
 * extra in step, and clearGroup resets those statics after each test. Results are checked both on
 * screen and through roles, which reads member roles back from the server.
 */
package com.elveria.im;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.constant.SealConst;
import com.elveria.im.server.SealAction;
import com.elveria.im.server.response.GetGroupMemberResponse;
import com.elveria.im.server.response.GroupManagerListBean;
import com.elveria.im.ui.activity.AddGroupManagerActivity;
import com.elveria.im.ui.activity.ApplyAddGroupListActivity;
import com.elveria.im.ui.activity.GroupManagerListActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Group join requests, group managers (group 20001: owner 小明, members 小红 (manager), 小刚). */
public class GroupJobsTest extends AppTest {

    @After
    public void clearGroup() {
        // These statics outlive a single test, so they are reset for the next test to start
        // without this group's state.
        SealConst.CurrentGroupId = "0";
        SealConst.groupManagerIdList = null;
    }

    @Test
    public void joinRequestsAreAgreedOrIgnored() throws Exception {
        loginAs("13800000001", "123456");
        // The second request comes from a customer service account; it is ignored below, so it
        // must not become a member.
        apply("10004", "小李");
        apply("110459", "音信官方客服1");
        ApplyAddGroupListActivity requests = open(ApplyAddGroupListActivity.class);
        final ListView list = (ListView) requests.findViewById(R.id.shiplistview);
        // Both requests are listed, and row 0 is 10004's.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("小李", text(row(list, 0), R.id.tv_applyname));
        assertEquals("申请加入 音信测试群", text(row(list, 0), R.id.tv_groupname));
        // Agree goes to the server; on success the row is removed and 10004 joins as an ordinary
        // member, role "2".
        row(list, 0).findViewById(R.id.btn_agree).performClick();
        waitToast("已同意");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("2", roles().get("10004"));
        // With the agreed row gone, row 0 is now the customer service request; ignoring it adds no
        // member.
        row(list, 0).findViewById(R.id.btn_ignore).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // isData is the empty-list view shown once no requests remain.
        assertEquals(View.VISIBLE, requests.findViewById(R.id.isData).getVisibility());
        assertNull(roles().get("110459"));
        // Both outcomes also delete the stored request.
        assertTrue(SealUserInfoManager.getInstance().getAllAddGroupExtra().isEmpty());
    }

    /** A refused agree keeps the request and frees the buttons; a dropped connection too. */
    @Test
    public void refusedAgreeKeepsRequest() throws Exception {
        loginAs("13800000001", "123456");
        apply("10002", "小红");
        ApplyAddGroupListActivity requests = open(ApplyAddGroupListActivity.class);
        ListView list = (ListView) requests.findViewById(R.id.shiplistview);
        row(list, 0).findViewById(R.id.btn_agree).performClick();
        // 10002 is already in the group, so the server refuses and the row stays.
        waitToast("已在群中");
        // Points the apush.domain property at port 1 on the loopback host, where nothing listens,
        // so the next agree fails.
        System.setProperty("apush.domain", "http://127.0.0.1:1/app");
        row(list, 0).findViewById(R.id.btn_agree).performClick();
        waitToast("操作失败，请稍后再试!");
        // Neither failure removes the row or the stored request.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, SealUserInfoManager.getInstance().getAllAddGroupExtra().size());
    }

    @Test
    public void managersAreListedAddedAndRemoved() throws Exception {
        loginAs("13800000001", "123456");
        // 10002 is the only current manager.
        final GroupManagerListActivity managers = openManagers("10002");
        // The count shows the current managers over the limit of five.
        assertEquals("管理员(1/5)", text(managers, R.id.tv_managercount));
        ListView list = (ListView) managers.findViewById(R.id.listview);
        assertEquals("小红", text(row(list, 0), R.id.tv_name));
        click(managers, R.id.add_manager);
        // The add screen receives the current managers from the intent started by the list screen.
        AddGroupManagerActivity add = open(AddGroupManagerActivity.class, startedBy(managers));
        final ListView members = (ListView) add.findViewById(R.id.lv_member);
        waitUntil("the members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.getAdapter().getCount() > 0;
            }
        });
        // Only 10003 is offered, because the owner and the existing manager are left out.
        assertEquals(1, members.getAdapter().getCount());
        assertEquals("小刚", text(row(members, 0), R.id.tv_name));
        shadowOf(members).performItemClick(0);
        click(add, R.id.text_right);
        waitToast("添加成功");
        // Success closes the add screen, the list screen shows 2 of 5, and the server gives 10003
        // role "1".
        assertTrue(add.isFinishing());
        assertEquals("管理员(2/5)", text(managers, R.id.tv_managercount));
        assertEquals("1", roles().get("10003"));
        // A long press on row 0, 10002, asks for confirmation; the dialog's OK button sends the
        // removal.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_dialog_button_ok).performClick();
        waitToast("删除成功");
        assertEquals("管理员(1/5)", text(managers, R.id.tv_managercount));
        // After the removal 10003 moves up to row 0, and 10002 is back to role "2".
        assertEquals("小刚", text(row(list, 0), R.id.tv_name));
        assertEquals("2", roles().get("10002"));
    }

    /** At most five managers; nothing chosen. */
    @Test
    public void managerRules() throws Exception {
        loginAs("13800000001", "123456");
        // Five ids fill the limit, so the add button is hidden.
        GroupManagerListActivity full = openManagers("1", "2", "3", "4", "5");
        assertEquals("管理员(5/5)", text(full, R.id.tv_managercount));
        assertEquals(View.GONE, full.findViewById(R.id.add_manager).getVisibility());
        // With four managers passed in, two members are offered; waiting for exactly 2 avoids
        // reading a half-filled list.
        final AddGroupManagerActivity add = open(AddGroupManagerActivity.class,
                new Intent(app, AddGroupManagerActivity.class).putExtra("data", managers("1", "2", "3", "4")));
        final ListView members = (ListView) add.findViewById(R.id.lv_member);
        waitUntil("the members", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return members.getAdapter().getCount() == 2;
            }
        });
        // Confirming with nothing chosen is refused on the device.
        click(add, R.id.text_right);
        waitToast("请选择成员");
        shadowOf(members).performItemClick(0);
        shadowOf(members).performItemClick(1);
        click(add, R.id.text_right);
        // Choosing both would make 4 + 2 = 6 managers, over the limit of five, so 10003 stays a
        // member with role "2".
        waitToast("管理员最多5个");
        assertEquals("2", roles().get("10003"));
    }

    private GroupManagerListActivity openManagers(String... ids) {
        // The static id list and the data extra are built from the same ids, so the screen and the
        // app's shared state agree.
        SealConst.CurrentGroupId = "20001";
        SealConst.groupManagerIdList = new ArrayList<>(Arrays.asList(ids));
        Intent intent = new Intent(app, GroupManagerListActivity.class)
                .putExtra("data", managers(ids)).putExtra("name", "小明").putExtra("url", "");
        return open(GroupManagerListActivity.class, intent);
    }

    /**
     * Builds one bean per id with only the id and a display name set, in the form the manager
     * screens take from the data extra.
     */
    private static ArrayList<GroupManagerListBean.ResultBean> managers(String... ids) {
        ArrayList<GroupManagerListBean.ResultBean> list = new ArrayList<>();
        for (String id : ids) {
            GroupManagerListBean.ResultBean bean = new GroupManagerListBean.ResultBean();
            bean.setAdminId(id);
            bean.setAdminName("管理员" + id);
            list.add(bean);
        }
        return list;
    }

    /** A join request as the chat SDK delivers it: a system message with the request as JSON. */
    private static void apply(String userId, String name) {
        String json = "{\"gid\":\"20001\",\"groupName\":\"音信测试群\",\"applyid\":\"" + userId
                + "\",\"applyName\":\"" + name + "\",\"applyAvatar\":\"\",\"inviteName\":\"\"}";
        // The request is wrapped as a TextMessage in a SYSTEM conversation and handed to receive,
        // the way it arrives from the chat SDK.
        RongIM.getInstance().receive(Message.obtain("group_apply", Conversation.ConversationType.SYSTEM, TextMessage.obtain(json)));
    }

    /** Role of each member of group 20001 on the server: "0" owner, "1" manager, "2" member. */
    private Map<String, String> roles() throws Exception {
        Map<String, String> roles = new HashMap<>();
        // Each call asks the server again, so every check sees the current state; a user who is
        // not in the group maps to null.
        for (GetGroupMemberResponse.ResultEntity m : new SealAction(app).getGroupMember("20001").getResult()) {
            roles.put(m.getId(), String.valueOf(m.getRole()));
        }
        return roles;
    }

    private static View row(ListView list, int position) {
        // getView with no view to recycle builds a fresh row from the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
