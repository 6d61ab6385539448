package com.elveria.im;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elveria.im.constant.SealConst;
import com.elveria.im.server.SealAction;
import com.elveria.im.server.response.BindCardResult;
import com.elveria.im.ui.activity.ConversationActivity;
import com.elveria.im.ui.activity.LoginActivity;
import com.elveria.im.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imkit.RongIM;
import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: a fresh stand-in server (seed users) for each test, the app booted by
 * Robolectric from its manifest, and helpers that run the main looper while the app waits on
 * its background requests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected StandInServer server;
    protected Application app;

    @Before
    public void startServer() {
        server = StandInServer.start(0, new File("stubs/server/seed.json"));
        // Each test gets a new server, so its domains are set again before the app reads them.
        System.setProperty("apush.domain", server.appDomain());
        System.setProperty("apush.walletDomain", server.walletDomain());
        app = RuntimeEnvironment.getApplication();
        // These statics outlive a test, so reset them to a state with no pay password set or
        // checked.
        SealConst.isSetPayPwd = false;
        SealConst.CheckPayPwdFail = true;
        SealConst.CurrentGroupMemberSize = "0";
        // A tap in an earlier test may still hold the 800 ms guard.
        clearTapGuard();
    }

    @After
    public void stopServer() throws Exception {
        // The chat SDK logs out before the server goes away, so the next test starts with no
        // signed-in user.
        RongIM.getInstance().logout();
        server.stop();
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    protected void waitUntil(String what, Callable<Boolean> condition) {
        // 10 000 ms with 20 ms pauses gives about 500 polls at most.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs what background requests have posted to the main thread before the
                // condition is tested; the sleep below gives those threads time.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition fails at once, labelled with what was awaited; an
            // AssertionError thrown inside passes through unchanged.
            throw new AssertionError(what, e);
        }
        fail("timed out waiting for: " + what);
    }

    protected <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T open(Class<T> cls) {
        return open(cls, new Intent(app, cls));
    }

    /** Waits for the next activity the given one starts, and returns its intent. */
    protected Intent startedBy(final Activity activity) {
        waitUntil("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Peek leaves the intent queued, so polling doesn't consume it; the get below
                // takes it, so a second call waits for a newer start.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits for a toast with the given text. */
    protected void waitToast(final String text) {
        waitUntil("toast " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest toast counts: a match replaced by another toast is missed, and a
                // match left over from earlier returns at once.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Whether the app's loading dialog is showing. */
    protected static boolean loading() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Any showing ProgressDialog counts, whoever opened it.
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Logs in on the login screen as the user does, and returns the main screen it opens. */
    protected MainActivity loginAs(String phone, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.login_button);
        // The main screen is built from the intent the login screen started, not opened directly.
        return open(MainActivity.class, startedBy(login));
    }

    /** Waits for the pay-password keyboard dialog and types the digits on it. */
    protected void payKeys(String digits) {
        waitUntil("pay keyboard", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Only the latest dialog is checked, so the keyboard must be in it.
                return d != null && d.isShowing() && d.findViewById(R.id.custom_key_board) != null;
            }
        });
        ViewGroup keys = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom_key_board);
        for (char c : digits.toCharArray()) {
            ArrayList<View> found = new ArrayList<>();
            // Matching is a case-insensitive substring search and the first match is clicked; a
            // character with no key makes get(0) throw.
            keys.findViewsWithText(found, String.valueOf(c), View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
        }
    }

    /** Lets time pass on the main looper (animations, delayed posts). */
    protected static void later(long millis) {
        // Advances the looper clock, so posts delayed up to that time run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Lets the next tap through CommonUtil.doubleClick's 800 ms guard (it reads the real clock). */
    protected static void clearTapGuard() {
        try {
            Field f = com.elveria.im.utils.CommonUtil.class.getDeclaredField("lastClickTime");
            f.setAccessible(true);
            // A null target works only because the field is static; a missing or non-long field
            // becomes an AssertionError.
            f.setLong(null, 0);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs out as the account settings do, logs in as another user and waits for the pay-password check. */
    protected MainActivity relogin(String phone, String password) {
        app.getSharedPreferences("config", 0).edit().clear().commit();
        RongIM.getInstance().logout();
        com.elveria.im.SealUserInfoManager.getInstance().closeDB();
        SealConst.isSetPayPwd = false;
        // Set back to true before logging in, so the wait below sees this login's check and not
        // the earlier user's.
        SealConst.CheckPayPwdFail = true;
        MainActivity main = loginAs(phone, password);
        waitUntil("pay password checked", () -> !SealConst.CheckPayPwdFail);
        return main;
    }

    /** Opens a chat from the intent that the chat SDK starts for it (type "private" or "group"). */
    protected ConversationActivity chat(String type, String targetId) {
        // The title is the target id as well.
        return chat(new Intent(Intent.ACTION_VIEW, Uri.parse("rong://" + app.getPackageName() + "/conversation/" + type
                + "?targetId=" + targetId + "&title=" + targetId)));
    }

    /** Opens the chat screen that the manifest gives the intent. */
    protected ConversationActivity chat(Intent intent) {
        // Proves the manifest routes the intent to this screen; an intent that resolves to nothing
        // throws here.
        assertEquals(ConversationActivity.class.getName(), app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        ConversationActivity chat = open(ConversationActivity.class, intent);
        // Lets the screen's delayed posts run before rows are read.
        later(100);
        return chat;
    }

    /** Taps the chat's input-bar button of the plug-in with that title. */
    protected static void plugin(ConversationActivity chat, String title) {
        ArrayList<View> found = new ArrayList<>();
        chat.getWindow().getDecorView().findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
        clearTapGuard();
        for (View v : found) {
            // The search also matches substrings, so only Buttons with exactly this text are
            // tapped.
            if (v instanceof Button && ((Button) v).getText().toString().equals(title)) {
                v.performClick();
            }
        }
    }

    /** The chat's drawn row at the position, as the screen shows it. */
    protected static View row(ConversationActivity chat, int position) {
        later(100);
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        // getChildAt counts drawn rows from the first visible one, so an off-screen position gives
        // null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Opens the message's chat and taps the message's row; returns the chat. */
    protected ConversationActivity tap(io.rong.imlib.model.Message m) {
        // The lower-cased type name gives the URI path segment, "private" or "group".
        ConversationActivity chat = chat(m.getConversationType().name().toLowerCase(), m.getTargetId());
        ListView list = (ListView) chat.findViewById(android.R.id.list);
        int position = 0;
        // Compared by reference: m must be the very object the list holds, and the search has no
        // stop at the list's end.
        while (list.getItemAtPosition(position) != m) {
            position++;
        }
        View row = row(chat, position);
        clearTapGuard();
        list.performItemClick(row, position, m.getMessageId());
        return chat;
    }

    /** Waits for a showing dialog that holds the view id, and returns it. */
    protected Dialog dialogWith(final int id) {
        waitUntil("dialog with " + app.getResources().getResourceEntryName(id), () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(id) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Puts a message from another user into the chat store, as the chat SDK does on receipt; returns it as a chat row. */
    protected static io.rong.imkit.model.UIMessage receive(String from, io.rong.imlib.model.Conversation.ConversationType type,
                                                          String target, io.rong.imlib.model.MessageContent content) {
        io.rong.imlib.model.Message m = io.rong.imlib.model.Message.obtain(target, type, content);
        m.setSenderUserId(from);
        RongIM.getInstance().receive(m);
        return io.rong.imkit.model.UIMessage.obtain(m);
    }

    /** The latest message of a conversation in the chat store. */
    protected static io.rong.imlib.model.Message lastMessage(io.rong.imlib.model.Conversation.ConversationType type, String target) {
        final List<io.rong.imlib.model.Message> out = new ArrayList<>();
        RongIM.getInstance().getHistoryMessages(type, target, 0, 1, new io.rong.imlib.RongIMClient.ResultCallback<List<io.rong.imlib.model.Message>>() {
            @Override
            public void onSuccess(List<io.rong.imlib.model.Message> messages) {
                out.addAll(messages);
            }

            @Override
            public void onError(io.rong.imlib.RongIMClient.ErrorCode e) {
            }
        });
        // Depends on the callback having run before this line; an empty history makes get(0)
        // throw.
        return out.get(0);
    }

    /** Binds a 建设银行 card (owner 张三) for the logged-in user through the app's server calls; returns its id. */
    protected String bindCard(String cardNo, String phone) throws Exception {
        SealAction action = new SealAction(app);
        String uid = RongIM.getInstance().getCurrentUserId(), id = "110101199001011234";
        // The bind call needs this order id and the SMS code this request makes the server send,
        // so this must come first.
        String order = action.getWalletCode(uid, cardNo, phone, id, "张三").getData().getOrderId();
        List<BindCardResult.DataBean> cards = action.bindMsg(cardNo, phone, id, "张三", uid, order, server.lastSmsCode(phone),
                "建设银行", "CCB", "36").getData();
        // The last card in the returned list is taken as the one just bound.
        return cards.get(cards.size() - 1).getId();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
