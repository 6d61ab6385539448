/*
 * Creates, drops and registers the four entity tables: red packages, friends, transfers and join
 * requests. It hands out DaoSession objects over one open database. The open helper creates every
 * table on a new database, and DevOpenHelper rebuilds them all when the version changes.
 */
package com.elveria.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of the local database: creates the tables and opens sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Raising this makes DevOpenHelper drop every table on the next open, so all local data is
     * lost.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        RedPackageExtraDao.createTable(db, ifNotExists);
        FriendDao.createTable(db, ifNotExists);
        TransAccountExtraDao.createTable(db, ifNotExists);
        AgreeAddGroupExtraDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        RedPackageExtraDao.dropTable(db, ifExists);
        FriendDao.dropTable(db, ifExists);
        TransAccountExtraDao.dropTable(db, ifExists);
        AgreeAddGroupExtraDao.dropTable(db, ifExists);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Plain CREATE TABLE is enough, since onCreate runs on a new database, and onUpgrade
            // calls it only after dropping every table.
            createAllTables(db, false);
        }
    }

    /** 升级时删除所有表后重建 */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Each DAO class has to be registered here, because DaoSession looks up its config in
     * daoConfigMap.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(RedPackageExtraDao.class);
        registerDaoClass(FriendDao.class);
        registerDaoClass(TransAccountExtraDao.class);
        registerDaoClass(AgreeAddGroupExtraDao.class);
    }

    public DaoSession newSession() {
        // Uses the session identity scope, so within one session loading the same key can return
        // the same cached object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
