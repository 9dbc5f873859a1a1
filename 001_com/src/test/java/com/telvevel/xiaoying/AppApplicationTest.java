/*
 * Checks the local xUtils database opened from AppApplication.getDaoConfig. unReadFeedback counts
 * a user's feedback rows with status 1, but not those with -1. Setting rows to -1, as the feedback
 * screen does, brings the count to 0. User rows are stored with saveOrUpdate and found by phone.
 * An update that names only phone and nickname leaves sex as stored.
 */
package com.telvevel.xiaoying;

import com.telvevel.xiaoying.Functions.settings.Feedback.FeedbackMessage;
import com.telvevel.xiaoying.Models.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.DbManager;
import org.xutils.common.util.KeyValue;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.x;

import static org.junit.Assert.assertEquals;

/** What the app keeps in its local database: feedback replies and the user's profile row. */
@RunWith(RobolectricTestRunner.class)
public class AppApplicationTest {

    /**
     * Only uid and status vary between rows; message and time are fixed.
     */
    private static void feedback(DbManager db, String uid, int status) {
        FeedbackMessage fm = new FeedbackMessage();
        fm.setUid(uid);
        fm.setMessage("reply to " + uid);
        fm.setDatatime("2024-01-02 03:04:05");
        fm.setStatus(status);
        fm.save(db);
    }

    @Test
    public void unreadFeedbackCountsTheUsersUnreadRepliesUntilMarkedRead() throws Exception {
        AppApplication app = AppApplication.getInstance();
        DbManager db = x.getDb(AppApplication.getDaoConfig());
        feedback(db, "7", 1);
        feedback(db, "7", 1);
        feedback(db, "7", -1);
        feedback(db, "8", 1);
        // User 7 has two rows with status 1 and one with -1, so the count is 2; user 8's row never
        // counts for 7.
        assertEquals(2, app.unReadFeedback("7"));
        // as the feedback screen marks them read
        db.update(FeedbackMessage.class, WhereBuilder.b("uid", "=", "7"), new KeyValue("status", -1));
        assertEquals(0, app.unReadFeedback("7"));
        // Marking user 7's rows read leaves user 8's unread row counted.
        assertEquals(1, app.unReadFeedback("8"));
    }

    @Test
    public void theUserRowIsFoundByPhoneAndOnlyNamedColumnsAreUpdated() throws Exception {
        DbManager db = x.getDb(AppApplication.getDaoConfig());
        User other = new User();
        other.setPhone("13900000000");
        // A second user with another phone shows the lookup picks rows by phone and gives count a
        // second row.
        db.saveOrUpdate(other);
        User user = new User();
        user.setPhone("13800000000");
        user.setNickName("小明");
        user.setSex("男");
        db.saveOrUpdate(user);

        User found = db.selector(User.class).where("phone", "=", "13800000000").findFirst();
        found.setNickName("小红");
        found.setSex("女");
        // Only the named columns are written: the nickname changes, while the sex set in memory is
        // not saved.
        db.update(found, "phone", "nickname");

        User again = db.selector(User.class).where("phone", "=", "13800000000").findFirst();
        assertEquals("小红", again.getNickName());
        assertEquals("男", again.getSex());
        // The two saveOrUpdate calls made two rows, and the update added none.
        assertEquals(2, db.selector(User.class).count());
    }
}
