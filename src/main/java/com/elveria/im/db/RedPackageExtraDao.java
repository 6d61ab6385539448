/*
 * Maps RedPackageExtra objects to a SQLite table through the greenDAO base class. It creates and
 * drops the table, turns cursor rows into entities, and binds entity fields to insert and update
 * statements. The key is the string msgUid, not the SQLite rowid. The column positions in
 * readEntity, the bind indexes and the Properties ordinals all have to agree.
 */
package com.elveria.im.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class RedPackageExtraDao extends AbstractDao<RedPackageExtra,String> {

    /**
     * The quoted table name used in CREATE and DROP statements. The index statement spells the
     * name out literally, so changing this constant would not update the index statement.
     */
    public static final String  TABLENAME = "RedPackageExtra";

    public RedPackageExtraDao(DaoConfig config) {
        super(config);
    }

    public RedPackageExtraDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The same prefix is used for both the table and the index, so with ifNotExists true,
        // running this a second time does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" +
                "'MSGUID' TEXT PRIMARY KEY NOT NULL ," + // 0: msgUid
                "'MSGREDID' TEXT," + // 1: msgRedId
                "'STATES' TEXT," + // 2: states
                "'EXTRA' TEXT);"); // 3:extra
        // Add Indexes
        db.execSQL("CREATE INDEX " + constraint + "RedPackageExtra_MSGUID" +
                " ON RedPackageExtra" +
                " (MSGUID);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is dropped explicitly. SQLite removes the index along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'" + TABLENAME + "'";
        db.execSQL(sql);
    }

    @Override
    public RedPackageExtra readEntity(Cursor cursor, int offset) {
        // Column 0 is read without a null check because MSGUID is declared PRIMARY KEY NOT NULL.
        // The other three columns may be null and are checked first.
        RedPackageExtra entity = new RedPackageExtra(
           cursor.getString(offset + 0), // getMsgUid
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // getMsgRedId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // getStates
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // getExtra
        );
        return entity;
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from the same column 0 that holds msgUid.
        return cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RedPackageExtra entity, int offset) {
        // This overload fills an existing entity in place instead of creating a new one, so the
        // caller's instance is overwritten column by column.
        entity.setMsgUid(cursor.getString(offset + 0));
        entity.setMsgRedId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStates(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setExtra(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, RedPackageExtra entity) {
        // Bindings are cleared first because null fields are skipped below. Without this, a
        // skipped index would keep the previous row's value instead of null.
        stmt.clearBindings();
        // Bind indexes start at 1, so the ordinal of each field plus one gives its index: states
        // (ordinal 2) binds at 3. Android's bindString rejects null, so msgUid must be set before
        // any insert.
        stmt.bindString(1, entity.getMsgUid());
        String msgRedId = entity.getMsgRedId();
        if (msgRedId != null) {
            stmt.bindString(2, msgRedId);
        }
        String states = entity.getStates();
        if (states != null) {
            stmt.bindString(3, states);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(4, extra);
        }
    }

    /**
     * The rowid is ignored because the entity already carries its string key.
     */
    @Override
    protected String updateKeyAfterInsert(RedPackageExtra entity, long rowId) {
        return entity.getMsgUid();
    }

    @Override
    public String getKey(RedPackageExtra entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getMsgUid();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


    /**
     * Properties of entity RedPackageExtra.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * */
    public static class Properties {
        /**
         * The first argument is the column ordinal used as the cursor offset, and true marks
         * msgUid as the primary key.
         */
        public final static Property msgUid = new Property(0, String.class, "msgUid", true, "MSGUID");
        public final static Property msgRedId = new Property(1, String.class, "msgRedId", false, "MSGREDID");
        public final static Property states = new Property(2, String.class, "states", false, "STATES");
        public final static Property extra = new Property(3, String.class, "extra", false, "EXTRA");
    }
}
