/*
 * Supplies the Room database for the songs and configuration tables. An open delegate creates both
 * tables plus the room_master_table identity row, checks on open that each table's columns match
 * the expected layout, and passes each opened connection to the invalidation tracker that watches
 * both tables. Each DAO getter builds its DAO once and caches it, using a volatile field and a
 * lock on this database object. The type-converter and auto-migration hooks return empty
 * collections. The first hash given to the delegate is the same literal that createAllTables
 * writes into room_master_table, so the two must change together.
 */
package xyz.lordemex.sicmu

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class SongDatabase_Impl() : SongDatabase() {
    @Volatile
    private var _songDAO: SongDAO_Impl? = null

    /**
     * Cached ConfigurationDAO_Impl, published the same way as _songDAO.
     */
    @Volatile
    private var _configurationDAO: ConfigurationDAO_Impl? = null

    public override fun createOpenDelegate(): RoomOpenDelegate {
        // Schema version 2 and two identity hashes; the first must equal the literal inserted into
        // room_master_table by createAllTables.
        val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
                "468c9e881d51c04743f3bebc5e875e55", "4ed89646651b443355e9c6d8c49e5f65") {
            public override fun onCreate(connection: SQLiteConnection) {
            }

            public override fun onOpen(connection: SQLiteConnection) {
                // Hands every opened connection to the tracker built by createInvalidationTracker,
                // so changes to songs and configuration can be observed.
                this@SongDatabase_Impl.internalInitInvalidationTracker(connection);
            }

            // Drops leftover FTS content sync triggers before migrating.
            public override fun onPreMigrate(connection: SQLiteConnection) {
                // Names are collected first and dropped only after the cursor is closed, so no
                // DROP runs while the SELECT is still stepping.
                val triggerNames = arrayListOf<String>()
                connection.prepare("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { stmt ->
                    while (stmt.step()) {
                        triggerNames.add(stmt.getText(0))
                    }
                }
                for (name in triggerNames) {
                    // Only triggers with this prefix are dropped; any other trigger in the
                    // database is left in place.
                    if (name.startsWith("room_fts_content_sync_")) {
                        connection.execSQL("DROP TRIGGER IF EXISTS ${name}")
                    }
                }
            }

            public override fun onPostMigrate(connection: SQLiteConnection) {
            }

            public override fun createAllTables(connection: SQLiteConnection) {
                // The primary key on path allows at most one row per file path; all four columns
                // are NOT NULL.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `songs` (`path` TEXT NOT NULL, `lastModifiedMs` INTEGER NOT NULL, `rating` INTEGER NOT NULL, `ratingSynchronized` INTEGER NOT NULL, PRIMARY KEY(`path`))")
                // The primary key on id allows one row per id; every setting column is NOT NULL.
                connection.execSQL("CREATE TABLE IF NOT EXISTS `configuration` (`id` INTEGER NOT NULL, `lastSongsCleanupMs` INTEGER NOT NULL, `lastShowDonateMs` INTEGER NOT NULL, `nbTimeAppStartedSinceShowDonate` INTEGER NOT NULL, `lastVersionCodeStarted` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The fixed id 42 with INSERT OR REPLACE keeps exactly one identity row, even when
                // this runs again on an existing database.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '468c9e881d51c04743f3bebc5e875e55')")
            }

            // Drops only the two entity tables; room_master_table and its identity row stay.
            public override fun dropAllTables(connection: SQLiteConnection) {
                connection.execSQL("DROP TABLE IF EXISTS `songs`")
                connection.execSQL("DROP TABLE IF EXISTS `configuration`")
            }

            public override fun onValidateSchema(connection: SQLiteConnection):
                    RoomOpenDelegate.ValidationResult {
                // Expected songs layout. In each Column, true means NOT NULL, and the position 1
                // marks path as the sole primary-key column, while 0 marks a non-key column.
                val _columnsSongs: MutableMap<String, TableInfo.Column> = HashMap<String,
                        TableInfo.Column>(4)
                _columnsSongs.put("path", TableInfo.Column("path", "TEXT", true, 1, null,
                    TableInfo.CREATED_FROM_ENTITY))
                _columnsSongs.put("lastModifiedMs", TableInfo.Column("lastModifiedMs", "INTEGER",
                    true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsSongs.put("rating", TableInfo.Column("rating", "INTEGER", true, 0, null,
                    TableInfo.CREATED_FROM_ENTITY))
                _columnsSongs.put("ratingSynchronized", TableInfo.Column("ratingSynchronized",
                    "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysSongs: MutableSet<TableInfo.ForeignKey> =
                        HashSet<TableInfo.ForeignKey>(0)
                val _indicesSongs: MutableSet<TableInfo.Index> = HashSet<TableInfo.Index>(0)
                val _infoSongs: TableInfo = TableInfo("songs", _columnsSongs, _foreignKeysSongs,
                    _indicesSongs)
                // Reads the live table's columns, foreign keys and indices, so they can be
                // compared with the expected layout.
                val _existingSongs: TableInfo = read(connection, "songs")
                // Any difference in column names, types, nullability, key position, foreign keys
                // or indices fails validation, and the message holds both layouts. In that case
                // the configuration table is not checked at all.
                if (!_infoSongs.equals(_existingSongs)) {
                    return RoomOpenDelegate.ValidationResult(false, "songs(xyz.lordemex.sicmu.SongORM).\n"
                            + " Expected:\n" + _infoSongs + "\n" + " Found:\n" + _existingSongs)
                }
                // Expected configuration layout: five NOT NULL INTEGER columns, with id at
                // primary-key position 1.
                val _columnsConfiguration: MutableMap<String, TableInfo.Column> =
                        HashMap<String, TableInfo.Column>(5)
                _columnsConfiguration.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
                    TableInfo.CREATED_FROM_ENTITY))
                _columnsConfiguration.put("lastSongsCleanupMs", TableInfo.Column("lastSongsCleanupMs",
                    "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsConfiguration.put("lastShowDonateMs", TableInfo.Column("lastShowDonateMs",
                    "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsConfiguration.put("nbTimeAppStartedSinceShowDonate",
                    TableInfo.Column("nbTimeAppStartedSinceShowDonate", "INTEGER", true, 0, null,
                    TableInfo.CREATED_FROM_ENTITY))
                _columnsConfiguration.put("lastVersionCodeStarted",
                    TableInfo.Column("lastVersionCodeStarted", "INTEGER", true, 0, null,
                    TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysConfiguration: MutableSet<TableInfo.ForeignKey> =
                        HashSet<TableInfo.ForeignKey>(0)
                val _indicesConfiguration: MutableSet<TableInfo.Index> =
                        HashSet<TableInfo.Index>(0)
                val _infoConfiguration: TableInfo = TableInfo("configuration", _columnsConfiguration,
                    _foreignKeysConfiguration, _indicesConfiguration)
                val _existingConfiguration: TableInfo = read(connection, "configuration")
                if (!_infoConfiguration.equals(_existingConfiguration)) {
                    return RoomOpenDelegate.ValidationResult(false,
                        "configuration(xyz.lordemex.sicmu.ConfigurationORM).\n" + " Expected:\n" +
                                _infoConfiguration + "\n" + " Found:\n" + _existingConfiguration)
                }
                // Reached only when both tables match their expected layouts.
                return RoomOpenDelegate.ValidationResult(true, null)
            }
        }
        return _openDelegate
    }

    public override fun createInvalidationTracker(): InvalidationTracker {
        // There are no shadow tables and no views, so both maps stay empty and only the two named
        // tables are tracked.
        val _shadowTablesMap: MutableMap<String, String> = HashMap<String, String>(0)
        val _viewTables: MutableMap<String, Set<String>> = HashMap<String, Set<String>>(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "songs", "configuration")
    }

    public override fun clearAllTables() {
        // false: neither table declares foreign keys (both foreign-key sets are empty), so
        // clearing needs no foreign-key handling.
        super.performClear(false, "songs", "configuration")
    }

    /**
     * Maps each DAO to an empty list, because neither DAO needs a type converter.
     */
    public override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>>
            {
        val _typeConvertersMap: MutableMap<Class<*>, List<Class<*>>> =
                HashMap<Class<*>, List<Class<*>>>()
        _typeConvertersMap.put(SongDAO::class.java, emptyList())
        _typeConvertersMap.put(ConfigurationDAO::class.java,
            emptyList())
        return _typeConvertersMap
    }

    /**
     * Returns an empty set: no auto-migration spec class is required.
     */
    public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _autoMigrationSpecsSet: MutableSet<Class<out AutoMigrationSpec>> =
                HashSet<Class<out AutoMigrationSpec>>()
        return _autoMigrationSpecsSet
    }

    /**
     * Returns no auto migrations, whatever specs are passed in.
     */
    public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>,
            AutoMigrationSpec>): List<Migration> {
        val _autoMigrations: MutableList<Migration> = ArrayList<Migration>()
        return _autoMigrations
    }

    /**
     * Double-checked locking. The unlocked read returns a DAO that is already cached. Inside the
     * lock the null check repeats, so two threads racing past the first check still create only
     * one SongDAO_Impl.
     */
    public override fun getSongDAO(): SongDAO_Impl {
        if (_songDAO != null) {
            return _songDAO!!
        } else {
            synchronized(this) {
                if(_songDAO == null) {
                    _songDAO = SongDAO_Impl(this)
                }
                return _songDAO!!
            }
        }
    }

    /**
     * Same pattern as getSongDAO and the same lock, so building one DAO briefly blocks building
     * the other.
     */
    public override fun getConfigurationDAO(): ConfigurationDAO_Impl {
        if (_configurationDAO != null) {
            return _configurationDAO!!
        } else {
            synchronized(this) {
                if(_configurationDAO == null) {
                    _configurationDAO = ConfigurationDAO_Impl(this)
                }
                return _configurationDAO!!
            }
        }
    }
}
