/*
 * Stand-in for Android's MediaStore provider, which Robolectric leaves empty: it answers
 * MediaStore.Audio.Media queries from the audio files (those jaudiotagger reads) of one folder,
 * one row each, and gives an empty cursor for any other URI.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FolderMediaStore extends ContentProvider {

    /** The folder whose audio files are the songs. */
    public static File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Selection, its arguments and sortOrder are ignored here, and rows come in file-name order;
     * the real MediaStore provider filters and sorts by them.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A null projection gives only these four columns, whereas the real provider returns all
        // of its columns.
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection
            : new String[]{Media._ID, Media.DATA, Media.ALBUM_ID, Media.ALBUM});
        if (!uri.equals(Media.EXTERNAL_CONTENT_URI)) {
            return cursor;
        }
        File[] files = folder.listFiles();
        if (files == null) {
            return cursor;
        }
        Arrays.sort(files);
        Map<String, Long> albumIds = new HashMap<>();
        long id = 0;
        for (File file : files) {
            String album;
            try {
                Tag tag = AudioFileIO.read(file).getTag();
                album = tag == null ? "" : tag.getFirst(FieldKey.ALBUM);
            } catch (Exception notAudio) {
                continue;
            }
            if (album.isEmpty()) {
                album = MediaStore.UNKNOWN_STRING;
            }
            if (!albumIds.containsKey(album)) {
                albumIds.put(album, albumIds.size() + 1L);
            }
            cursor.newRow().add(Media._ID, ++id).add(Media.DATA, file.getAbsolutePath())
                .add(Media.ALBUM_ID, albumIds.get(album)).add(Media.ALBUM, album);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
