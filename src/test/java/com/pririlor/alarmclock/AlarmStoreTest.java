/*
 * Stores alarms through the DAO session that Application.onCreate opened under Robolectric. It
 * then checks that a stored alarm reads back with its fields and that the enable and type columns
 * filter queries.
 */
package com.pririlor.alarmclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmStoreTest {

    @Test
    public void alarmsInsertLoadAndQueryThroughTheManifestsApplication() {
        AlarmDao dao = Application.daoSession.getAlarmDao();
        // 0b0111110 sets bits 1 to 5, Monday to Friday.
        long id = Alarms.store(6, 30, 0b0111110, 1, 0, "song.mp3", null);
        // A disabled alarm, which the query below must leave out.
        Alarms.store(7, 0, 0, 0, 0);
        // Clearing the identity scope makes load read the row from the database instead of
        // returning the inserted object.
        dao.detachAll();

        Alarm loaded = dao.load(id);
        assertNotNull(loaded);
        assertEquals(6, loaded.getHour());
        assertEquals(30, loaded.getMinutes());
        assertEquals(0b0111110, loaded.getDay_of_week());
        assertEquals("song.mp3", loaded.getMusicinfo());

        List<Alarm> enabled = dao.queryBuilder().where(AlarmDao.Properties.Enable.eq(1), AlarmDao.Properties.Type.eq(0)).list();
        assertEquals(1, enabled.size());
        assertEquals(Long.valueOf(id), enabled.get(0).getId());
    }
}
