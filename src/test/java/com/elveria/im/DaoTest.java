/*
 * Checks that red-packet extras written through SealUserInfoManager land in the app's SQLite
 * database and can be read, replaced and queried by message id. The DAO comes from a session
 * without an identity cache, so each load reads rows from disk rather than objects held in memory.
 */
package com.elveria.im;

import android.database.sqlite.SQLiteConstraintException;

import com.elveria.im.db.DaoMaster;
import com.elveria.im.db.RedPackageExtra;
import com.elveria.im.db.RedPackageExtraDao;

import org.junit.Test;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** RedPackageExtraDao: what the red-packet bubbles store is read back from the app's database. */
public class DaoTest extends AppTest {

    @Test
    public void redPackageExtraRoundTrips() {
        SealUserInfoManager.getInstance().addRedPackageExtra(new RedPackageExtra("m1", "r1", "0", null));
        // a session without identity cache reads the rows back from SQLite
        RedPackageExtraDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(app, "elveria.db", null).getWritableDatabase())
                .newSession(IdentityScopeType.None).getRedPackageExtraDao();
        RedPackageExtra read = dao.load("m1");
        assertEquals("r1", read.getMsgRedId());
        assertEquals("0", read.getStates());
        assertNull(read.getExtra());
        // A raw insert with an existing key is refused by the database constraint, whereas
        // addRedPackageExtra below replaces the row.
        try {
            dao.insert(new RedPackageExtra("m1", "r2", "1", ""));
            fail("a second row for one message");
        } catch (SQLiteConstraintException expected) {
        }
        SealUserInfoManager.getInstance().addRedPackageExtra(new RedPackageExtra("m1", "r1", "1", "{\"money\":\"1.00\"}"));
        read = dao.load("m1");
        assertEquals("1", read.getStates());
        assertEquals("{\"money\":\"1.00\"}", read.getExtra());
        // Still one row, because the second add replaced the first.
        assertEquals(1, dao.count());
        // unique() expects at most one match for state "1" together with a non-null extra.
        assertEquals("m1", dao.queryBuilder().where(RedPackageExtraDao.Properties.states.eq("1"),
                RedPackageExtraDao.Properties.extra.isNotNull()).unique().getMsgUid());
        assertNull(dao.load("m2"));
    }
}
