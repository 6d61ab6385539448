package com.elveria.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The entity key is the row id; a null id gets the next one on insert.
 */
public class GroupMemberDao extends AbstractDao<GroupMember, Long> {

    public static final String TABLENAME = "GroupMember";

    public GroupMemberDao(DaoConfig config) {
        super(config);
    }

    public GroupMemberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'GROUPID' TEXT," + // 1: groupId
                "'USERID' TEXT," + // 2: userId
                "'NAME' TEXT," + // 3: name
                "'PORTRAITURI' TEXT);"); // 4: portraitUri
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'");
    }

    private static String get(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    public GroupMember readEntity(Cursor cursor, int offset) {
        return new GroupMember(readKey(cursor, offset), get(cursor, offset + 1),
                get(cursor, offset + 2), get(cursor, offset + 3),
                cursor.isNull(offset + 4) ? null : Uri.parse(cursor.getString(offset + 4)));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public void readEntity(Cursor cursor, GroupMember entity, int offset) {
        entity.id = readKey(cursor, offset);
        entity.groupId = get(cursor, offset + 1);
        entity.userId = get(cursor, offset + 2);
        entity.name = get(cursor, offset + 3);
        entity.portraitUri = cursor.isNull(offset + 4) ? null : Uri.parse(cursor.getString(offset + 4));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, GroupMember entity) {
        stmt.clearBindings();
        if (entity.id != null) {
            stmt.bindLong(1, entity.id);
        }
        String[] values = {entity.groupId, entity.userId, entity.name,
                entity.portraitUri == null ? null : entity.portraitUri.toString()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
    }

    @Override
    protected Long updateKeyAfterInsert(GroupMember entity, long rowId) {
        entity.id = rowId;
        return rowId;
    }

    @Override
    public Long getKey(GroupMember entity) {
        return entity != null ? entity.id : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public static class Properties {
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property groupId = new Property(1, String.class, "groupId", false, "GROUPID");
        public final static Property userId = new Property(2, String.class, "userId", false, "USERID");
        public final static Property name = new Property(3, String.class, "name", false, "NAME");
        public final static Property portraitUri = new Property(4, String.class, "portraitUri", false, "PORTRAITURI");
    }
}
