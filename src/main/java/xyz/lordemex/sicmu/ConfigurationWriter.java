/*
 * Writes one ConfigurationORM row on the SQLite connection passed to invoke, through an adapter
 * kept in a field of the EmojiProcessor: classId 0 hands it to the delete-or-update adapter, any
 * other value to the insert adapter.
 */
package xyz.lordemex.sicmu;

import androidx.emoji2.text.EmojiProcessor;
import androidx.sqlite.SQLiteConnection;

import kotlin.jvm.functions.Function1;

public final class ConfigurationWriter implements Function1 {

    public final ConfigurationORM orm;
    public final EmojiProcessor processor;
    public final int classId;

    public ConfigurationWriter(EmojiProcessor processor, ConfigurationORM orm, int classId) {
        this.classId = classId;
        this.processor = processor;
        this.orm = orm;
    }

    @Override
    public final Object invoke(Object conn) {
        SQLiteConnection connection = (SQLiteConnection) conn;
        switch (classId) {
            case 0 -> ((SongDAO_Impl.DeleteOrUpdateAdapter) processor.mGlyphChecker).handle(connection, orm);
            default -> {
                ((SongDAO_Impl.InsertAdapter) processor.mMetadataRepo).insert(connection, orm);
            }
        }
        // Always returns null, so the caller gets no result from the write.
        return null;
    }

}
