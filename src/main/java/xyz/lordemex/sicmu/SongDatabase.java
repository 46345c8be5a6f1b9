/*
 * Abstract Room database; callers reach the two DAOs through these getters after
 * Room.databaseBuilder has built it.
 */
package xyz.lordemex.sicmu;

import androidx.room.RoomDatabase;

/**
 * The songs and configuration tables; Room builds SongDatabase_Impl for it.
 */
public abstract class SongDatabase extends RoomDatabase {

    public abstract SongDAO getSongDAO();

    public abstract ConfigurationDAO getConfigurationDAO();

}
