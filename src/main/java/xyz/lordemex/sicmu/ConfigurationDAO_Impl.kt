/*
 * Implements the configuration DAO on Room. get runs a read-only blocking query and maps the first
 * configuration row, if any, onto a ConfigurationORM. insert and update both run a writing
 * blocking call through ConfigurationWriter and differ only in the trailing number they pass. Both
 * writes share one EmojiProcessor, which carries the insert adapter in mMetadataRepo and the
 * update adapter in mGlyphChecker; both are set once in init, before any write can run.
 */
package xyz.lordemex.sicmu

import androidx.emoji2.text.EmojiProcessor
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class ConfigurationDAO_Impl(
    __db: RoomDatabase,
) : ConfigurationDAO {
    private val __db: RoomDatabase = __db

    /**
     * One processor per DAO instance, so every insert and update uses the same two adapters.
     */
    private val __processor: EmojiProcessor = EmojiProcessor()

    init {
        __processor.mMetadataRepo = SongDAO_Impl.InsertAdapter()
        __processor.mGlyphChecker = SongDAO_Impl.DeleteOrUpdateAdapter()
    }

    public override fun insert(orm: ConfigurationORM) {
        // Runs on a writer connection inside a transaction (isReadOnly false, inTransaction true);
        // insert passes 1 where update passes 0.
        performBlocking(__db, false, true, ConfigurationWriter(__processor, orm, 1))
    }

    public override fun update(orm: ConfigurationORM) {
        performBlocking(__db, false, true, ConfigurationWriter(__processor, orm, 0))
    }

    public override fun `get`(): ConfigurationORM? {
        // LIMIT 1 and a single step mean only the first row is read, even if the table held more.
        val _sql: String = "SELECT * FROM configuration LIMIT 1"
        // Read-only and outside a transaction, since this only selects.
        return performBlocking(__db, true, false) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Each column index is looked up once by name, so SELECT * doesn't depend on
                // column order; a missing column throws instead of reading the wrong one.
                val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
                val _columnIndexOfLastSongsCleanupMs: Int = getColumnIndexOrThrow(_stmt, "lastSongsCleanupMs")
                val _columnIndexOfLastShowDonateMs: Int = getColumnIndexOrThrow(_stmt, "lastShowDonateMs")
                val _columnIndexOfNbTimeAppStartedSinceShowDonate: Int = getColumnIndexOrThrow(_stmt,
                        "nbTimeAppStartedSinceShowDonate")
                val _columnIndexOfLastVersionCodeStarted: Int = getColumnIndexOrThrow(_stmt,
                        "lastVersionCodeStarted")
                val _result: ConfigurationORM?
                if (_stmt.step()) {
                    _result = ConfigurationORM()
                    _result.id = _stmt.getLong(_columnIndexOfId)
                    _result.lastSongsCleanupMs = _stmt.getLong(_columnIndexOfLastSongsCleanupMs)
                    _result.lastShowDonateMs = _stmt.getLong(_columnIndexOfLastShowDonateMs)
                    _result.nbTimeAppStartedSinceShowDonate =
                            _stmt.getLong(_columnIndexOfNbTimeAppStartedSinceShowDonate)
                    _result.lastVersionCodeStarted = _stmt.getLong(_columnIndexOfLastVersionCodeStarted)
                } else {
                    // An empty table gives null, which MainActivity.start takes as a first start.
                    _result = null
                }
                _result
            } finally {
                // The statement is closed whether the mapping returns or throws.
                _stmt.close()
            }
        }
    }
}
