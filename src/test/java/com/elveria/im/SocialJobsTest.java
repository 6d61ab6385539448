/*
 * Covers the social screens of the app: personal and group QR cards, the friend search with its
 * profile and friend-request branches, and the blacklist. Each card test decodes the QR bitmap the
 * screen drew with ZXing, checks the payload's prefix and AES-encrypted ids, then saves the card
 * and counts the files in the save folder. Search tests log in as different users, run a search,
 * and drive the screen or request dialog that opens; outcomes are checked by toasts and by asking
 * the server about the friendship afterwards. Screens are waited on with polling Callables because
 * their results arrive after a server round trip.
 */
package com.elveria.im;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.constant.SysConstant;
import com.elveria.im.db.Friend;
import com.elveria.im.server.SealAction;
import com.elveria.im.ui.activity.AccountSettingActivity;
import com.elveria.im.ui.activity.BlackListActivity;
import com.elveria.im.ui.activity.GroupQRcodeActivity;
import com.elveria.im.ui.activity.QRCodeActivity;
import com.elveria.im.ui.activity.SearchFriendActivity;
import com.elveria.im.ui.activity.UserDetailActivity;
import com.elveria.im.utils.AES;
import com.elveria.im.utils.ThreadPoolFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** QR cards, finding a user, blacklist. */
public class SocialJobsTest extends AppTest {

    @Test
    public void myQrCardCarriesMyIdAndIsSaved() throws Exception {
        loginAs("13800000001", "123456");
        AccountSettingActivity settings = open(AccountSettingActivity.class);
        click(settings, R.id.setting_qrcode);
        QRCodeActivity card = open(QRCodeActivity.class, startedBy(settings));
        assertEquals("小明", text(card, R.id.tv_nickname));
        String payload = decodeQr(card);
        assertTrue(payload, payload.startsWith("QRCode:"));
        // The part after the 7-character prefix is Base64 text that decrypts to the user id 10001.
        assertEquals("10001", AES.decryptBase642String(payload.substring(7)));
        assertSaves(card);
    }

    @Test
    public void groupQrCardCarriesGroupAndOwnerAndIsSaved() throws Exception {
        Intent intent = new Intent(app, GroupQRcodeActivity.class)
                .putExtra("group_qrcodemsg", "20001").putExtra("group_owner", "10001").putExtra("group_name", "音信测试群");
        GroupQRcodeActivity card = open(GroupQRcodeActivity.class, intent);
        assertEquals("音信测试群", text(card, R.id.tv_qunming));
        // Standard Base64 has no colon or hyphen, so splitting on either gives the prefix, the
        // encrypted group id and the encrypted owner id.
        String[] parts = decodeQr(card).split("[:-]");
        assertEquals("GroupQRCode", parts[0]);
        assertEquals("20001", AES.decryptBase642String(parts[1]));
        assertEquals("10001", AES.decryptBase642String(parts[2]));
        assertSaves(card);
    }

    /** A card without its key draws nothing and offers no saving. */
    @Test
    public void qrCardsWithoutKeyShowFailure() {
        // Opened with no extras, the card has no id to encode.
        QRCodeActivity card = open(QRCodeActivity.class);
        assertEquals("二维码创建失败，请退出重试", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) card.findViewById(R.id.iv_qrcode)).getDrawable());
        assertEquals(View.GONE, card.findViewById(R.id.text_right).getVisibility());
        ShadowToast.reset();
        GroupQRcodeActivity group = open(GroupQRcodeActivity.class,
                new Intent(app, GroupQRcodeActivity.class).putExtra("group_qrcodemsg", "20001").putExtra("group_owner", " "));
        assertEquals("二维码创建失败，请退出重试", ShadowToast.getTextOfLatestToast());
        assertNull(((ImageView) group.findViewById(R.id.iv_qrcode)).getDrawable());
    }

    @Test
    public void searchOpensFriendProfileOrSendsFriendRequest() throws Exception {
        loginAs("13800000003", "654321");
        // 小明 is a friend: found by chat code, his profile opens
        final SearchFriendActivity search = open(SearchFriendActivity.class);
        search(search, "xiaoming01");
        assertEquals("小明", text(search, R.id.search_name));
        click(search, R.id.search_result);
        UserDetailActivity profile = open(UserDetailActivity.class, startedBy(search));
        assertEquals("小明", text(profile, R.id.tv_name));
        assertEquals("音信号：xiaoming01", text(profile, R.id.tv_chatcode));
        click(profile, R.id.btn_chat);
        // The chat button starts a screen whose data URI carries the friend's id as targetId.
        assertEquals("10001", startedBy(profile).getData().getQueryParameter("targetId"));
        // 小红 is not: found by phone, a friend request is sent
        search.onBackPressed();
        search(search, "13800000002");
        assertEquals("小红", text(search, R.id.search_name));
        click(search, R.id.search_result);
        // The request dialog's text field takes the greeting before it is confirmed.
        confirmEdit("我是小刚");
        waitToast(app.getString(R.string.request_success));
        assertTrue(search.isFinishing());
        // After the request, the server reports 10002 as a friend of the searcher.
        assertTrue(new SealAction(app).getFriendBlack("10002").getResult().isIsFriend());
    }

    /** Self, refused request, unknown phone or code, and input that is no phone number. */
    @Test
    public void searchBranches() throws Exception {
        loginAs("13800000004", "123456");
        final SearchFriendActivity search = open(SearchFriendActivity.class);
        // Searching with an empty field leaves the result row hidden.
        click(search, R.id.bt_search);
        assertEquals(View.GONE, search.findViewById(R.id.search_result).getVisibility());
        search(search, "13800000004");
        click(search, R.id.search_result);
        // Picking one's own result starts a screen carrying the searcher's own Friend record, id
        // 10004.
        Friend self = startedBy(search).getParcelableExtra("friend");
        assertEquals("10004", self.getUserId());
        // 小明 blocked 小李: the request is refused and the screen stays
        search.onBackPressed();
        search(search, "13800000001");
        click(search, R.id.search_result);
        confirmEdit("");
        waitToast("请求失败:对方拒绝添加好友");
        assertFalse(search.isFinishing());
        // The refused request left no friendship with 10001.
        assertFalse(new SealAction(app).getFriendBlack("10001").getResult().isIsFriend());
        search.onBackPressed();
        type(search, R.id.search_phone, "13900000000");
        click(search, R.id.bt_search);
        // An unknown number ends in the search-failed toast.
        waitToast("搜索失败，请重试！");
        type(search, R.id.search_phone, "12345");
        click(search, R.id.bt_search);
        // Input too short to be a phone number gives the no-such-user toast, and the result row
        // stays hidden.
        waitToast("用户不存在");
        assertEquals(View.GONE, search.findViewById(R.id.search_result).getVisibility());
    }

    @Test
    public void blacklistListsAndLongPressRemoves() throws Exception {
        loginAs("13800000001", "123456");
        AccountSettingActivity settings = open(AccountSettingActivity.class);
        click(settings, R.id.setting_blacklist);
        Intent intent = startedBy(settings);
        BlackListActivity black = open(BlackListActivity.class, intent);
        final ListView list = (ListView) black.findViewById(R.id.blacklsit_list);
        // The adapter is set only once the list has loaded, so the test waits for it first.
        waitUntil("the blacklist", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null;
            }
        });
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("小李", text(list.getAdapter().getView(0, null, list), R.id.blackname));
        // The long-press listener is called directly for position 0; the handler is given no view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("移除成功");
        // Removing the entry also empties the adapter on this open screen.
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(new SealAction(app).getFriendBlack("10004").getResult().isIsBlack());
        // Opening the list again from the same intent loads it afresh and shows the empty-list
        // view.
        final BlackListActivity again = open(BlackListActivity.class, intent);
        waitUntil("the empty blacklist", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return again.findViewById(R.id.blacklsit_show_data).getVisibility() == View.VISIBLE;
            }
        });
    }

    private void search(final SearchFriendActivity search, String what) {
        type(search, R.id.search_phone, what);
        click(search, R.id.bt_search);
        // The result row is shown only when the server's answer has come back, so its visibility
        // marks the end of the search.
        waitUntil("search result for " + what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return search.findViewById(R.id.search_result).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static void confirmEdit(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) shadowOf((AlertDialog) dialog).getView()).setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String decodeQr(Activity card) throws Exception {
        // Assumes the card drew its code as a BitmapDrawable; any other drawable fails the cast.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Pixels are copied row by row with a stride of the bitmap width, the layout
        // RGBLuminanceSource expects.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // ZXing thresholds the luminance and decodes the code; if no code is found it throws,
        // failing the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** The title bar's save action writes a new picture into the save folder. */
    private void assertSaves(Activity card) {
        final File dir = new File(SysConstant.savePath);
        // A folder that does not exist yet counts as empty, so the first save still expects one
        // file.
        final int before = dir.exists() ? dir.list().length : 0;
        click(card, R.id.text_right);
        waitToast("保存成功！路径\n" + SysConstant.savePath);
        // Exactly one new file is expected, so a second write in the same save would fail here.
        assertEquals(before + 1, dir.list().length);
        // The cast assumes the factory's pool is a ThreadPoolExecutor, which has the
        // getActiveCount used below.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolFactory.getInstance();
        // Waits for the save task to finish so it does not spill into the next test.
        waitUntil("the saving thread free again", () -> pool.getActiveCount() == 0);
    }
}
