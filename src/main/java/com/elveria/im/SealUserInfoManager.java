/*
 * Owns the local database session and the server client behind one singleton set up by init.
 * Server work goes through fetch, which runs a Callable on a thread pool and posts the result to
 * the main thread as onSuccess or onError. syncFriends and the blacklist call also write the
 * friend table and the in-memory blacklist from that background thread. Plain local reads and
 * writes of friends, join requests, red-package and transfer records run on the caller's thread.
 * closeDB empties every table and the cached blacklist.
 */
package com.elveria.im;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.elveria.im.db.AgreeAddGroupExtra;
import com.elveria.im.db.DaoMaster;
import com.elveria.im.db.DaoSession;
import com.elveria.im.db.Friend;
import com.elveria.im.db.RedPackageExtra;
import com.elveria.im.db.TransAccountExtra;
import com.elveria.im.server.SealAction;
import com.elveria.im.server.network.http.HttpException;
import com.elveria.im.server.response.FriendBlackBean;
import com.elveria.im.server.response.GetBlackListResponse;
import com.elveria.im.server.response.GetUserInfoByIdResponse;
import com.elveria.im.server.response.UserRelationshipResponse;
import com.elveria.im.utils.ThreadPoolFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import de.greenrobot.dao.AbstractDao;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/**
 * 本地数据(好友、入群申请、红包和转账状态)及相关服务器请求; 服务器结果在主线程回调
 */
public class SealUserInfoManager {

    /**
     * Set by init; null until then.
     */
    private static SealUserInfoManager sInstance;
    private final SealAction action;
    private final DaoSession daoSession;
    /**
     * Bound to the main looper, so every fetch callback is delivered on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** 最近一次获取的黑名单 */
    private List<GetBlackListResponse.ResultEntity> blackList = new ArrayList<>();

    /**
     * For each request fetch calls exactly one of these on the main thread, or neither when the
     * callback is null.
     */
    public static abstract class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(String errString);
    }

    private SealUserInfoManager(Context context) {
        action = new SealAction(context);
        daoSession = openDB(context);
    }

    public static void init(Context context) {
        sInstance = new SealUserInfoManager(context.getApplicationContext());
    }

    public static SealUserInfoManager getInstance() {
        return sInstance;
    }

    private static DaoSession openDB(Context context) {
        // DevOpenHelper drops and recreates every table if the schema version changes.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, "elveria.db", null);
        return new DaoMaster(helper.getWritableDatabase()).newSession();
    }

    /** 后台执行请求, 主线程回调; 结果为null或出错时回调onError */
    private <T> void fetch(final Callable<T> call, final ResultCallback<T> callback) {
        ThreadPoolFactory.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // If call throws, result stays null and the exception message, which may itself be
                // null, replaces the default error text. If call returns null without throwing,
                // onError gets the default text.
                T result = null;
                String error = "服务器数据获取失败";
                try {
                    result = call.call();
                } catch (Exception e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                final T r = result;
                final String err = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the work still runs; only the notification is
                        // dropped.
                        if (callback == null) {
                            return;
                        }
                        if (r != null) {
                            callback.onSuccess(r);
                        } else {
                            callback.onError(err);
                        }
                    }
                });
            }
        });
    }

    /**
     * 登录后从服务器同步好友列表到本地, 并刷新聊天SDK的用户信息
     */
    public void syncFriends(ResultCallback<List<Friend>> callback) {
        fetch(new Callable<List<Friend>>() {
            @Override
            public List<Friend> call() throws Exception {
                UserRelationshipResponse res = action.getAllUserRelationship();
                // A missing response or any code other than 200 becomes an HttpException, which
                // fetch reports through onError with the server's message.
                if (res == null || res.getCode() != 200) {
                    throw new HttpException(res == null ? null : res.getMessage());
                }
                List<Friend> friends = new ArrayList<>();
                // A null result list counts as no friends, so the table is emptied and onSuccess
                // gets an empty list.
                if (res.getResult() != null) {
                    for (UserRelationshipResponse.ResultEntity e : res.getResult()) {
                        // A missing portrait is parsed from an empty string, giving an empty Uri
                        // rather than null.
                        Uri portrait = Uri.parse(TextUtils.isEmpty(e.getPortraitUri()) ? "" : e.getPortraitUri());
                        friends.add(new Friend(e.getId(), e.getNickname(), portrait, e.getDisplayName()));
                    }
                }
                // The whole table is replaced, so friends absent from the response are removed
                // locally. If one response repeats an id, the later entry wins.
                daoSession.getFriendDao().deleteAll();
                daoSession.getFriendDao().insertOrReplaceInTx(friends);
                for (Friend f : friends) {
                    // The SDK cache gets getDisplayName, so a remark name wins over the nickname.
                    RongIM.getInstance().refreshUserInfoCache(new UserInfo(f.getUserId(), f.getDisplayName(), f.getPortraitUri()));
                }
                return friends;
            }
        }, callback);
    }

    public List<Friend> getFriends() {
        return daoSession.getFriendDao().loadAll();
    }

    public Friend getFriendByID(String userId) {
        return daoSession.getFriendDao().load(userId);
    }

    /** 用户头像地址, 没有时用本地好友的头像 */
    public String getPortraitUri(UserInfo userInfo) {
        // A non-empty portrait on userInfo wins. Otherwise the local friend's portrait is used,
        // and null is returned when neither exists. userInfo must not be null.
        if (userInfo.getPortraitUri() != null && !TextUtils.isEmpty(userInfo.getPortraitUri().toString())) {
            return userInfo.getPortraitUri().toString();
        }
        Friend friend = getFriendByID(userInfo.getUserId());
        return friend == null || friend.getPortraitUri() == null ? null : friend.getPortraitUri().toString();
    }

    /** 好友及拉黑状态 */
    public void getFriendBlack(final String targetId, ResultCallback<FriendBlackBean> callback) {
        fetch(new Callable<FriendBlackBean>() {
            @Override
            public FriendBlackBean call() throws Exception {
                return action.getFriendBlack(targetId);
            }
        }, callback);
    }

    /** 好友Id: 先查本地好友, 没有再向服务器查询 */
    public void getFriendId(final String targetId, ResultCallback<String> callback) {
        // The local lookup runs on the calling thread before the task is queued, and a local hit
        // skips the server.
        final Friend friend = getFriendByID(targetId);
        fetch(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (friend != null) {
                    return friend.getUserId();
                }
                GetUserInfoByIdResponse res = action.getUserInfoById(targetId);
                // A failed or empty reply yields null, which fetch reports through onError with
                // the default text.
                return res == null || res.getCode() != 200 || res.getResult() == null ? null : res.getResult().getId();
            }
        }, callback);
    }

    /** 从服务器获取黑名单 */
    public void getOnlyBlackList(ResultCallback<List<GetBlackListResponse.ResultEntity>> callback) {
        fetch(new Callable<List<GetBlackListResponse.ResultEntity>>() {
            @Override
            public List<GetBlackListResponse.ResultEntity> call() throws Exception {
                GetBlackListResponse res = action.getBlackList();
                if (res == null || res.getCode() != 200) {
                    throw new HttpException(res == null ? null : res.getMessage());
                }
                // A null list becomes empty. The cache is a separate copy, so the caller can
                // change the returned list without affecting it.
                List<GetBlackListResponse.ResultEntity> list = res.getResult() == null
                        ? new ArrayList<GetBlackListResponse.ResultEntity>() : res.getResult();
                blackList = new ArrayList<>(list);
                return list;
            }
        }, callback);
    }

    /** 移出黑名单后删除本地记录 */
    public void deleteBlackList(String userId) {
        // Loops over a copy so removing from blackList inside the loop does not throw. Entries
        // with a null user are skipped, and every entry matching userId is removed.
        for (GetBlackListResponse.ResultEntity e : new ArrayList<>(blackList)) {
            if (e.getUser() != null && TextUtils.equals(e.getUser().getId(), userId)) {
                blackList.remove(e);
            }
        }
    }

    public void addAddGroupExtra(AgreeAddGroupExtra extra) {
        daoSession.getAgreeAddGroupExtraDao().insertOrReplace(extra);
    }

    public List<AgreeAddGroupExtra> getAllAddGroupExtra() {
        return daoSession.getAgreeAddGroupExtraDao().loadAll();
    }

    public void deleteAddGroupExtra(String msgid) {
        daoSession.getAgreeAddGroupExtraDao().deleteByKey(msgid);
    }

    public RedPackageExtra getRedPackageByID(String id) {
        return daoSession.getRedPackageExtraDao().load(id);
    }

    public void addRedPackageExtra(RedPackageExtra extra) {
        daoSession.getRedPackageExtraDao().insertOrReplace(extra);
    }

    public TransAccountExtra getTransAccountByID(String transId) {
        return daoSession.getTransAccountExtraDao().load(transId);
    }

    public void addTransAccountExtra(TransAccountExtra extra) {
        daoSession.getTransAccountExtraDao().insertOrReplace(extra);
    }

    /** 退出登录时清除本地数据 */
    public void closeDB() {
        // Deletes the rows of every registered table but leaves the database and session open.
        for (AbstractDao<?, ?> dao : daoSession.getAllDaos()) {
            dao.deleteAll();
        }
        blackList.clear();
    }
}
