/*
 * Checks that the shared notification database stays usable while any caller that opened it has
 * not yet closed it. Opens and closes from the listener and the screens are counted against each
 * other, and an extra close must not stop a later reopen from working.
 */
package app.notifications.core.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationDatabaseTest {

    @Test
    public void oneUsersCloseLeavesTheSharedInstanceOpenForTheOthers() {
        // Clears the singleton so this test starts from a fresh instance and not one left by an
        // earlier test.
        ReflectionHelpers.setStaticField(NotificationDatabase.class, "instance", null);
        NotificationDatabase.init(RuntimeEnvironment.getApplication());
        NotificationDatabase db = NotificationDatabase.getInstance();
        ContentValues row = new ContentValues();
        row.put("packagename", "com.chat.app");

        db.open(); // listener service
        db.open(); // manager screen
        db.close(); // the manager leaves
        db.insert("tbl_notification", row);
        assertEquals(1, db.getCount("tbl_notification"));

        db.close(); // the service stops
        db.close(); // a stray extra close changes nothing
        db.open(); // the next screen opens it again
        db.open();
        db.close();
        assertEquals(1, db.getCount("tbl_notification"));
    }
}
