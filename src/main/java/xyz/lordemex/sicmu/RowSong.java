/*
 * Immutable value that MainActivity.start builds from a MediaStore cursor and that the adapter and
 * AlbumArtLoader read.
 */
package xyz.lordemex.sicmu;

/**
 * A song of the list: its MediaStore id, file path, album id and album name.
 */
public final class RowSong {

    public final long id;
    public final String path;
    public final long albumId;
    public final String album;

    public RowSong(long id, String path, long albumId, String album) {
        this.id = id;
        this.path = path;
        this.albumId = albumId;
        this.album = album;
    }

}
