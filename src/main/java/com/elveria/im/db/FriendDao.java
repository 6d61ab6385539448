/*
 * Maps Friend objects to a four-column table keyed by USERID, storing the portrait Uri as text and
 * parsing it back on read. The CREATE statement, readEntity, bindValues and Properties share the
 * order userId, name, portraitUri, displayName.
 */
package com.elveria.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The entity key is userId as a string.
 */
public class FriendDao extends AbstractDao<Friend, String> {

    public static final String TABLENAME = "Friend";

    public FriendDao(DaoConfig config) {
        super(config);
    }

    public FriendDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // USERID is the text primary key, so insertOrReplace with an existing id overwrites that
        // friend.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'USERID' TEXT PRIMARY KEY NOT NULL ," + // 0: userId
                "'NAME' TEXT," + // 1: name
                "'PORTRAITURI' TEXT," + // 2: portraitUri
                "'DISPLAYNAME' TEXT);"); // 3: displayName
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    @Override
    public Friend readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields. Any stored portrait string, even an empty one, is
        // parsed back into a Uri, so an empty Uri saved by syncFriends reads back empty rather
        // than null.
        return new Friend(
                cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : Uri.parse(cursor.getString(offset + 2)),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)
        );
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public void readEntity(Cursor cursor, Friend entity, int offset) {
        entity.userId = cursor.getString(offset + 0);
        entity.name = cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1);
        entity.portraitUri = cursor.isNull(offset + 2) ? null : Uri.parse(cursor.getString(offset + 2));
        entity.displayName = cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Friend entity) {
        // Clearing first makes each field skipped below bind as NULL instead of keeping the
        // previous entity's value.
        stmt.clearBindings();
        // userId is bound with no null check, so a Friend with a null id cannot be stored.
        stmt.bindString(1, entity.userId);
        if (entity.name != null) {
            stmt.bindString(2, entity.name);
        }
        if (entity.portraitUri != null) {
            // Stored with toString, which is reversed by Uri.parse in readEntity.
            stmt.bindString(3, entity.portraitUri.toString());
        }
        if (entity.displayName != null) {
            stmt.bindString(4, entity.displayName);
        }
    }

    @Override
    protected String updateKeyAfterInsert(Friend entity, long rowId) {
        // The key is the string userId, so the SQLite row id is not used.
        return entity.userId;
    }

    @Override
    public String getKey(Friend entity) {
        return entity != null ? entity.userId : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public static class Properties {
        public final static Property userId = new Property(0, String.class, "userId", true, "USERID");
        public final static Property name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as String because the column holds the Uri's text.
         */
        public final static Property portraitUri = new Property(2, String.class, "portraitUri", false, "PORTRAITURI");
        public final static Property displayName = new Property(3, String.class, "displayName", false, "DISPLAYNAME");
    }
}
