/*
 * Checks DbHelper against real SQLite files: an old-shaped database must gain the later columns,
 * tables and migration flags at start while keeping its rows and parameters; the history query
 * must page twenty rows at a time, newest first, under a locale with its own digits; and the query
 * helpers must leave no cursor reported by CloseGuard. The names helper reads table and column
 * lists through DbHelper.db, so it works only while initDb has that database open.
 */
package com.belraria.videodownloader;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belraria.videodownloader.utils.DbHelper;
import com.belraria.videodownloader.viewmodel.DbViewModel;
import com.belraria.videodownloader.vo.VideoHistoryModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowCloseGuard;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

/** DbHelper's migrations of an old database, and the paging of the history query. */
public class DbRulesTest extends AppTest {

    private static List<String> names(String sql) {
        List<String> list = new ArrayList<>();
        try (Cursor c = DbHelper.db.getDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                list.add(c.getString(c.getColumnIndex("name")));
            }
        }
        return list;
    }

    @Test
    public void oldDatabaseIsMigratedAtStart() throws Exception {
        // a database as the first release left it: its two tables, no later columns, one flag set
        DbHelper.db.close();
        // DbHelper's database is closed first so its file can be deleted and rebuilt under the
        // same name.
        app.deleteDatabase("base");
        SQLiteDatabase old = app.openOrCreateDatabase("base", Context.MODE_PRIVATE, null);
        old.execSQL("CREATE TABLE td_system_param (param_name TEXT PRIMARY KEY, param_value TEXT)");
        // This schema lacks media_tags and is_private, which the migrations must add.
        old.execSQL("CREATE TABLE td_video_history (history_id TEXT PRIMARY KEY, origin_url TEXT, video_url TEXT,"
                + " thumb_url TEXT, user_profile_url TEXT, user_name TEXT, title TEXT, media_type TEXT,"
                + " local_file_path TEXT, create_time TEXT, is_download_finished INTEGER,"
                + " is_audio_download_finished INTEGER, time INTEGER, size INTEGER, video_quality TEXT,"
                + " is_multiply_media INTEGER, stories_item_pk TEXT)");
        old.execSQL("INSERT INTO td_video_history (history_id, origin_url, user_name, is_download_finished)"
                + " VALUES ('old1', 'https://www.instagram.com/p/OLD/', 'bob', 1)");
        old.execSQL("INSERT INTO td_system_param VALUES ('videoPath', '/old/path')");
        old.close();
        SharedPreferences flags = app.getSharedPreferences("db_init", Context.MODE_PRIVATE);
        // clear drops all flags, then only the first migration's key is set, so initDb runs every
        // later step; commit writes before initDb reads.
        flags.edit().clear().putBoolean("202009041011", true).commit();

        // Reopens DbHelper.db on the rebuilt file and runs the pending migrations.
        DbHelper.initDb();

        List<String> columns = names("PRAGMA table_info(td_video_history)");
        assertTrue(columns.contains("media_tags"));
        assertTrue(columns.contains("is_private"));
        List<String> tables = names("select name from sqlite_master where type = 'table'");
        for (String t : new String[]{"td_resolve_fail", "td_article", "td_article_lock_showed", "td_account"}) {
            assertTrue(t, tables.contains(t));
        }
        // Each later migration marks its key as done once it has run.
        for (String key : new String[]{"202010210101", "20210207", "20210320", "20210622"}) {
            assertTrue(key, flags.getBoolean(key, false));
        }
        DbViewModel db = DbViewModel.sharedInstance();
        // The old row and the stored parameter must survive the migrations.
        assertEquals("bob", db.videoHistoryById("old1").user_name);
        assertEquals("/old/path", db.getParamValue(DbViewModel.PN_VIDEO_SAVED_PATH));
        // Writing the two new columns shows they exist and are mapped.
        db.updateMediaTag("#kept", "old1");
        db.moveToPrivate("old1", 1);
        VideoHistoryModel row = db.videoHistoryById("old1");
        assertEquals("#kept", row.media_tags);
        assertEquals(1, row.is_private);

        // td_account is guarded by its presence, not a flag: dropped, it comes back at the next start
        DbHelper.db.execNonQuery("drop table td_account");
        DbHelper.db.close();
        DbHelper.initDb();
        assertTrue(names("select name from sqlite_master where type = 'table'").contains("td_account"));
        // Recreating td_account leaves the history rows as they were.
        assertEquals("#kept", db.videoHistoryById("old1").media_tags);
    }

    @Test
    public void historyIsPagedAndWrittenInAnyLocale() {
        // Arabic digits where the default locale has them must not reach the query
        Locale locale = Locale.getDefault();
        // Restored in finally, since the default locale is shared by the whole JVM.
        Locale.setDefault(new Locale("ar"));
        try {
            pageHistory();
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void queryHelpersCloseTheirCursors() {
        DbViewModel db = DbViewModel.sharedInstance();
        // Stored first so the parameter helpers below have a row to read.
        db.updateSystemParam("k", "v");
        // Clears earlier reports, so only the helpers called below are counted.
        ShadowCloseGuard.reset();
        assertEquals("v", db.getParamValue("k"));
        // One row named k exists, so the count is 1.
        assertEquals(1, db.getSingleIntValue("select count(*) from td_system_param where param_name=?", new Object[]{"k"}));
        assertTrue(db.staticVideoHistoryCount() >= 0);
        assertEquals("v", db.getSingleStringValue("select param_value from td_system_param where param_name='k'"));
        assertEquals(2.5, db.getSingleDoubleValue("select 2.5", new Object[0]), 0);
        assertEquals(2.5, db.getSimgleDoubleValue("select 2.5"), 0);
        // No row has this link, so the answer is false, while the lookup's cursor is still counted
        // below.
        assertFalse(db.hasBeenDownloaded("https://www.instagram.com/p/NONE/"));
        // Only reports mentioning Cursor count; an empty list means none of the helpers above left
        // one reported.
        assertEquals(List.of(), ShadowCloseGuard.getErrors().stream().map(Throwable::getMessage)
                .filter(m -> m != null && m.contains("Cursor")).collect(Collectors.toList()));
    }

    private static void pageHistory() {
        DbViewModel db = DbViewModel.sharedInstance();
        // Emptied first, so the pages hold only the 25 rows written here.
        db.execNonQuery("delete from td_video_history");
        for (int i = 1; i <= 25; i++) {
            VideoHistoryModel m = new VideoHistoryModel();
            m.history_id = "h" + i;
            m.origin_url = "https://www.instagram.com/p/P" + i + "/";
            // Seconds 01 to 25 order the rows; Locale.US keeps ASCII digits while the default
            // locale is Arabic.
            m.create_time = String.format(Locale.US, "2021-01-01 10:00:%02d", i);
            db.updateVideoHistory(m);
        }
        // Newest first, twenty per page: page 1 runs from h25 down to h6 (25 - 19 = 6), page 2
        // holds h5 to h1, and page 3 is empty.
        List<VideoHistoryModel> page1 = db.arrayVideoHistorys(1, 0, 0);
        assertEquals(20, page1.size());
        assertEquals("h25", page1.get(0).history_id);
        assertEquals("h6", page1.get(19).history_id);
        List<VideoHistoryModel> page2 = db.arrayVideoHistorys(2, 0, 0);
        assertEquals(5, page2.size());
        assertEquals("h1", page2.get(4).history_id);
        assertEquals(0, db.arrayVideoHistorys(3, 0, 0).size());
        db.moveToPrivate("h1", 1);
        assertEquals(1, db.videoHistoryById("h1").is_private);
        // Stores an account named alice, which allAccount then returns as its first entry.
        db.updateCookie("", "alice", "sessionid=1");
        assertEquals("alice", db.allAccount().get(0).user_name);
    }
}
