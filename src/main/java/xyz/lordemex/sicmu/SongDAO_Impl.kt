/*
 * Holds Room's statement adapters for the configuration table, which ConfigurationDAO_Impl
 * creates, while the class itself implements SongDAO with no queries. Both adapters fill
 * parameters 1 to 5 through bindColumns, so the column lists in their SQL must stay in the order
 * of its binds. The update adapter adds the WHERE id as parameter 6.
 */
package xyz.lordemex.sicmu

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteStatement

@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class SongDAO_Impl(
    __db: RoomDatabase,
) : SongDAO {
    private val __db: RoomDatabase = __db

    public class InsertAdapter : EntityInsertAdapter<ConfigurationORM>() {
        /**
         * OR REPLACE replaces a row that conflicts on a constraint instead of failing the insert.
         */
        protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `configuration` (`id`,`lastSongsCleanupMs`,`lastShowDonateMs`,`nbTimeAppStartedSinceShowDonate`,`lastVersionCodeStarted`) VALUES (?,?,?,?,?)"

        protected override fun bind(statement: SQLiteStatement, entity: ConfigurationORM) {
            bindColumns(statement, entity)
        }
    }

    public class DeleteOrUpdateAdapter : EntityDeleteOrUpdateAdapter<ConfigurationORM>() {
        /**
         * OR ABORT stops this statement on a constraint conflict; a row whose id doesn't match is
         * left untouched.
         */
        protected override fun createQuery(): String =
                "UPDATE OR ABORT `configuration` SET `id` = ?,`lastSongsCleanupMs` = ?,`lastShowDonateMs` = ?,`nbTimeAppStartedSinceShowDonate` = ?,`lastVersionCodeStarted` = ? WHERE `id` = ?"

        protected override fun bind(statement: SQLiteStatement, entity: ConfigurationORM) {
            bindColumns(statement, entity)
            // Binds the same id as parameter 1, so an update never changes a row's id.
            statement.bindLong(6, entity.id)
        }
    }

    private companion object {
        /** Binds the five configuration columns to parameters 1 to 5. */
        fun bindColumns(statement: SQLiteStatement, entity: ConfigurationORM) {
            statement.bindLong(1, entity.id)
            statement.bindLong(2, entity.lastSongsCleanupMs)
            statement.bindLong(3, entity.lastShowDonateMs)
            statement.bindLong(4, entity.nbTimeAppStartedSinceShowDonate)
            statement.bindLong(5, entity.lastVersionCodeStarted)
        }
    }
}
