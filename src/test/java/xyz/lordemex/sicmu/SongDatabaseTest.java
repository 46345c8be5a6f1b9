/*
 * Tests SongDatabase through Room under Robolectric. A configuration row is inserted, read back
 * and updated through ConfigurationDAO. A prebuilt songs table that differs from the SongORM
 * entity must fail schema checking. A version-1 file opened with an empty 1-to-2 migration must
 * lose only the trigger with Room's FTS content-sync prefix. Prebuilt files are written with plain
 * SQLite, and all database access goes through inBackground.
 */
package xyz.lordemex.sicmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SongDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Room rejects queries on the main thread unless allowed, so work runs on a new single-thread
     * executor. get blocks and wraps any failure in an ExecutionException, whose cause the
     * validation test reads. shutdown in finally lets the thread end either way.
     */
    static <T> T inBackground(Callable<T> work) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(work).get();
        } finally {
            executor.shutdown();
        }
    }

    @Test
    public void configurationRowIsInsertedUpdatedAndReadBack() throws Exception {
        SongDatabase db = Room.databaseBuilder(context, SongDatabase.class, "songs.db").build();
        assertTrue(db instanceof SongDatabase_Impl);
        ConfigurationDAO dao = db.getConfigurationDAO();
        ConfigurationORM orm = new ConfigurationORM();
        orm.id = 1;
        orm.nbTimeAppStartedSinceShowDonate = 3;
        orm.lastVersionCodeStarted = 7;
        orm.lastShowDonateMs = 11;
        orm.lastSongsCleanupMs = 13;
        ConfigurationORM inserted = inBackground(() -> {
            // The new file has no configuration row, so get gives null before the insert and the
            // stored row after it.
            assertNull(dao.get());
            dao.insert(orm);
            return dao.get();
        });
        assertEquals(3, inserted.nbTimeAppStartedSinceShowDonate);
        assertEquals(7, inserted.lastVersionCodeStarted);
        assertEquals(11, inserted.lastShowDonateMs);
        assertEquals(13, inserted.lastSongsCleanupMs);
        orm.nbTimeAppStartedSinceShowDonate = 4;
        orm.lastVersionCodeStarted = 8;
        // update matches the row by its primary key id of 1, so changing other fields on the same
        // object rewrites that row.
        ConfigurationORM updated = inBackground(() -> {
            dao.update(orm);
            return dao.get();
        });
        assertEquals(1, updated.id);
        assertEquals(4, updated.nbTimeAppStartedSinceShowDonate);
        assertEquals(8, updated.lastVersionCodeStarted);
        db.close();
    }

    private void createDatabase(String name, int version, String... statements) {
        // The file lands at the path Room uses for that name. setVersion stores the schema version
        // Room reads on open to choose between migrating and validating.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(name), null);
        for (String sql : statements) {
            db.execSQL(sql);
        }
        db.setVersion(version);
        db.close();
    }

    @Test
    public void songsTableWithOtherColumnsFailsValidation() throws Exception {
        // At version 2 with no migration added, Room checks the table as it is; the title column
        // does not match SongORM, and the error names songs(xyz.lordemex.sicmu.SongORM).
        createDatabase("other.db", 2, "CREATE TABLE songs (path TEXT NOT NULL, title TEXT, PRIMARY KEY(path))");
        SongDatabase db = Room.databaseBuilder(context, SongDatabase.class, "other.db").build();
        try {
            // build opens nothing, so asking for the writable database is what forces the open and
            // the schema check.
            inBackground(() -> db.getOpenHelper().getWritableDatabase());
            fail("schema validation passed");
        } catch (Exception e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().contains("songs(xyz.lordemex.sicmu.SongORM)"));
        }
    }

    @Test
    public void migrationDropsOnlyFtsContentSyncTriggers() throws Exception {
        createDatabase("old.db", 1,
            "CREATE TABLE `songs` (`path` TEXT NOT NULL, `lastModifiedMs` INTEGER NOT NULL, `rating` INTEGER NOT NULL, `ratingSynchronized` INTEGER NOT NULL, PRIMARY KEY(`path`))",
            "CREATE TABLE `configuration` (`id` INTEGER NOT NULL, `lastSongsCleanupMs` INTEGER NOT NULL, `lastShowDonateMs` INTEGER NOT NULL, `nbTimeAppStartedSinceShowDonate` INTEGER NOT NULL, `lastVersionCodeStarted` INTEGER NOT NULL, PRIMARY KEY(`id`))",
            "CREATE TRIGGER room_fts_content_sync_x AFTER INSERT ON songs BEGIN SELECT 1; END",
            "CREATE TRIGGER keep_me AFTER INSERT ON songs BEGIN SELECT 1; END");
        SongDatabase db = Room.databaseBuilder(context, SongDatabase.class, "old.db")
            .addMigrations(new Migration(1, 2) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                }
            }).build();
        List<String> triggers = inBackground(() -> {
            List<String> names = new ArrayList<>();
            try (Cursor c = db.getOpenHelper().getWritableDatabase()
                    .query("SELECT name FROM sqlite_master WHERE type = 'trigger'")) {
                while (c.moveToNext()) {
                    names.add(c.getString(0));
                }
            }
            return names;
        });
        assertEquals(List.of("keep_me"), triggers);
        db.close();
    }
}
