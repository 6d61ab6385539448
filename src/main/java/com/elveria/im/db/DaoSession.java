/*
 * Builds one DAO per entity for a session. Each DAO gets its own copy of the master's config, so
 * identity caches are not shared between sessions. Each DAO is also registered against its entity
 * class so the base session's generic calls can find it.
 */
package com.elveria.im.db;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity for a database session.
 */
public class DaoSession extends AbstractDaoSession {

    private final RedPackageExtraDao redPackageExtraDao;
    private final FriendDao friendDao;
    private final TransAccountExtraDao transAccountExtraDao;
    private final AgreeAddGroupExtraDao agreeAddGroupExtraDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        redPackageExtraDao = new RedPackageExtraDao(config(daoConfigMap, RedPackageExtraDao.class, type), this);
        friendDao = new FriendDao(config(daoConfigMap, FriendDao.class, type), this);
        transAccountExtraDao = new TransAccountExtraDao(config(daoConfigMap, TransAccountExtraDao.class, type), this);
        agreeAddGroupExtraDao = new AgreeAddGroupExtraDao(config(daoConfigMap, AgreeAddGroupExtraDao.class, type), this);

        // These registrations are what getAllDaos returns, which closeDB loops over.
        registerDao(RedPackageExtra.class, redPackageExtraDao);
        registerDao(Friend.class, friendDao);
        registerDao(TransAccountExtra.class, transAccountExtraDao);
        registerDao(AgreeAddGroupExtra.class, agreeAddGroupExtraDao);
    }

    private static DaoConfig config(Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap, Class<? extends AbstractDao<?, ?>> daoClass, IdentityScopeType type) {
        // get returns null for a DAO class that DaoMaster never registered. clone leaves the
        // master's config untouched when initIdentityScope attaches a cache of the requested type.
        DaoConfig config = daoConfigMap.get(daoClass).clone();
        config.initIdentityScope(type);
        return config;
    }

    public RedPackageExtraDao getRedPackageExtraDao() {
        return redPackageExtraDao;
    }

    public FriendDao getFriendDao() {
        return friendDao;
    }

    public TransAccountExtraDao getTransAccountExtraDao() {
        return transAccountExtraDao;
    }

    public AgreeAddGroupExtraDao getAgreeAddGroupExtraDao() {
        return agreeAddGroupExtraDao;
    }
}
