/*
 * Maps group-join requests to an eight-column text table keyed by MSGID. The CREATE statement,
 * readEntity, bindValues and Properties share one column order: msgid, id, gid, groupName,
 * applyid, applyName, applyAvatar, inviteName. Adding or moving a column means changing all of
 * them together.
 */
package com.elveria.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The entity key is msgid as a string.
 */
public class AgreeAddGroupExtraDao extends AbstractDao<AgreeAddGroupExtra, String> {

    public static final String TABLENAME = "AgreeAddGroupExtra";

    public AgreeAddGroupExtraDao(DaoConfig config) {
        super(config);
    }

    public AgreeAddGroupExtraDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement becomes CREATE TABLE IF NOT EXISTS, so it does not fail
        // on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'MSGID' TEXT PRIMARY KEY NOT NULL ," + // 0: msgid
                "'ID' TEXT," + // 1: id
                "'GID' TEXT," + // 2: gid
                "'GROUPNAME' TEXT," + // 3: groupName
                "'APPLYID' TEXT," + // 4: applyid
                "'APPLYNAME' TEXT," + // 5: applyName
                "'APPLYAVATAR' TEXT," + // 6: applyAvatar
                "'INVITENAME' TEXT);"); // 7: inviteName
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    /**
     * Turns an SQL NULL column into a Java null.
     */
    private static String get(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public AgreeAddGroupExtra readEntity(Cursor cursor, int offset) {
        // offset is where this entity's first column sits in the cursor row. The key is read with
        // no NULL check because its column is NOT NULL.
        return new AgreeAddGroupExtra(cursor.getString(offset + 0), get(cursor, offset + 1),
                get(cursor, offset + 2), get(cursor, offset + 3), get(cursor, offset + 4),
                get(cursor, offset + 5), get(cursor, offset + 6), get(cursor, offset + 7));
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    @Override
    public void readEntity(Cursor cursor, AgreeAddGroupExtra entity, int offset) {
        entity.msgid = cursor.getString(offset + 0);
        entity.id = get(cursor, offset + 1);
        entity.gid = get(cursor, offset + 2);
        entity.groupName = get(cursor, offset + 3);
        entity.applyid = get(cursor, offset + 4);
        entity.applyName = get(cursor, offset + 5);
        entity.applyAvatar = get(cursor, offset + 6);
        entity.inviteName = get(cursor, offset + 7);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, AgreeAddGroupExtra entity) {
        // Clearing first stores a skipped null field as NULL instead of a value left from the
        // previous row.
        stmt.clearBindings();
        stmt.bindString(1, entity.msgid);
        // Parameters are 1-based and parameter 1 is the key, so values[i] binds to i + 2. For
        // example, values[0] (id) binds to 2 and values[6] (inviteName) to 8.
        String[] values = {entity.id, entity.gid, entity.groupName, entity.applyid, entity.applyName, entity.applyAvatar, entity.inviteName};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected String updateKeyAfterInsert(AgreeAddGroupExtra entity, long rowId) {
        // The key is the string msgid, so the SQLite row id is ignored.
        return entity.msgid;
    }

    @Override
    public String getKey(AgreeAddGroupExtra entity) {
        return entity != null ? entity.msgid : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public static class Properties {
        /**
         * Each ordinal equals the cursor offset used in readEntity and is one below the bind
         * index; only msgid carries the primary-key flag.
         */
        public final static Property msgid = new Property(0, String.class, "msgid", true, "MSGID");
        public final static Property id = new Property(1, String.class, "id", false, "ID");
        public final static Property gid = new Property(2, String.class, "gid", false, "GID");
        public final static Property groupName = new Property(3, String.class, "groupName", false, "GROUPNAME");
        public final static Property applyid = new Property(4, String.class, "applyid", false, "APPLYID");
        public final static Property applyName = new Property(5, String.class, "applyName", false, "APPLYNAME");
        public final static Property applyAvatar = new Property(6, String.class, "applyAvatar", false, "APPLYAVATAR");
        public final static Property inviteName = new Property(7, String.class, "inviteName", false, "INVITENAME");
    }
}
