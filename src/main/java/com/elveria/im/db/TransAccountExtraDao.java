/*
 * Maps transfer records to a six-column table keyed by MSGUID. The CREATE statement, readEntity,
 * bindValues and Properties share the order msgUid, transId, friendId, fromId, status, extra, so a
 * column change touches all of them.
 */
package com.elveria.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The entity key is msgUid as a string.
 */
public class TransAccountExtraDao extends AbstractDao<TransAccountExtra, String> {

    public static final String TABLENAME = "TransAccountExtra";

    public TransAccountExtraDao(DaoConfig config) {
        super(config);
    }

    public TransAccountExtraDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the statement can run on a database that already has the table.
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'MSGUID' TEXT PRIMARY KEY NOT NULL ," + // 0: msgUid
                "'TRANSID' TEXT," + // 1: transId
                "'FRIENDID' TEXT," + // 2: friendId
                "'FROMID' TEXT," + // 3: fromId
                "'STATUS' TEXT," + // 4: status
                "'EXTRA' TEXT);"); // 5: extra
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    /**
     * Returns null for an SQL NULL column, so optional fields come back as null.
     */
    private static String get(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public TransAccountExtra readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the row. msgUid is read with no NULL
        // check because its column is NOT NULL.
        return new TransAccountExtra(cursor.getString(offset + 0), get(cursor, offset + 1),
                get(cursor, offset + 2), get(cursor, offset + 3), get(cursor, offset + 4),
                get(cursor, offset + 5));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public void readEntity(Cursor cursor, TransAccountExtra entity, int offset) {
        // Same mapping as above, written into an existing instance.
        entity.msgUid = cursor.getString(offset + 0);
        entity.transId = get(cursor, offset + 1);
        entity.friendId = get(cursor, offset + 2);
        entity.fromId = get(cursor, offset + 3);
        entity.status = get(cursor, offset + 4);
        entity.extra = get(cursor, offset + 5);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, TransAccountExtra entity) {
        // Clearing first stores a null field left unbound as NULL rather than the previous row's
        // value.
        stmt.clearBindings();
        // msgUid is bound unconditionally, so it must be non-null before insert.
        stmt.bindString(1, entity.msgUid);
        // values[i] binds to parameter i + 2 because parameter 1 is the key. For example, status
        // is values[3] and goes to parameter 5, the STATUS column.
        String[] values = {entity.transId, entity.friendId, entity.fromId, entity.status, entity.extra};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected String updateKeyAfterInsert(TransAccountExtra entity, long rowId) {
        // The string msgUid is the key, so the row id is ignored.
        return entity.msgUid;
    }

    @Override
    public String getKey(TransAccountExtra entity) {
        return entity != null ? entity.msgUid : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public static class Properties {
        /**
         * Each ordinal equals the cursor offset in readEntity and is one below the bind index;
         * only msgUid has the primary-key flag.
         */
        public final static Property msgUid = new Property(0, String.class, "msgUid", true, "MSGUID");
        public final static Property transId = new Property(1, String.class, "transId", false, "TRANSID");
        public final static Property friendId = new Property(2, String.class, "friendId", false, "FRIENDID");
        public final static Property fromId = new Property(3, String.class, "fromId", false, "FROMID");
        public final static Property status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property extra = new Property(5, String.class, "extra", false, "EXTRA");
    }
}
