/*
 * Checks under Robolectric how AlbumArtLoader picks a cover, encoding each candidate image in its
 * width so the chosen file can be read back from the bitmap. Folder images are black PNGs one
 * pixel high, with widths 1, 2, and so on in argument order. The embedded picture comes from a
 * shadowed MediaMetadataRetriever and the album art from a stub media provider.
 * AlbumArtLoader.cache and fallback are static and shared, so every test uses its own song ids
 * (101, 201, 301, and so on) and no cached entry passes from one test to another.
 */
package xyz.lordemex.sicmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.cache.Cache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import mediastore.FolderMediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

@RunWith(RobolectricTestRunner.class)
public class AlbumArtLoaderTest {

    /**
     * Passed as the album when a case doesn't depend on the album name.
     */
    private static final String UNKNOWN = MediaStore.UNKNOWN_STRING;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    /** A black PNG image, width pixels wide and one high. */
    static byte[] png(int width) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // TYPE_INT_RGB pixels start at zero, so the image is black and only its width carries
        // information.
        ImageIO.write(new BufferedImage(width, 1, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /** A song (album id: id + 1000) in a new folder beside images 1, 2, ... pixels wide. */
    private RowSong song(long id, String album, String songName, String... images) throws IOException {
        File folder = tmp.newFolder();
        for (int i = 0; i < images.length; i++) {
            // Image i gets width i + 1, so a decoded bitmap of width w means images[w - 1] was
            // chosen.
            Files.write(new File(folder, images[i]).toPath(), png(i + 1));
        }
        File song = new File(folder, songName);
        // The song file is empty; it only has to exist beside the images.
        song.createNewFile();
        // The album id is id + 1000, so song 601 gets album 1601, which
        // mediaStoreAlbumArtWinsOverFolderImage expects.
        return new RowSong(id, song.getPath(), id + 1000, album);
    }

    private String chosen(long id, String album, String songName, String... images) throws IOException {
        // Maps the loaded width back to a name: with cover.jpg and abx.png, a width of 2 gives
        // abx.png.
        return images[new AlbumArtLoader(context, song(id, album, songName, images)).load().getWidth() - 1];
    }

    @Test
    public void folderImageFollowsTheComparatorRules() throws IOException {
        // In each case the expected image is written second, so a pass reads width 2.
        assertEquals("abx.png", chosen(101, UNKNOWN, "abc.mp3", "cover.jpg", "abx.png"));
        assertEquals("frontcover.png", chosen(102, UNKNOWN, "s.mp3", "a.jpg", "frontcover.png"));
        // With album Night, the image whose name starts with the album is chosen over the one that
        // only contains it.
        assertEquals("Night x.png", chosen(103, "Night", "s.mp3", "x Night.jpg", "Night x.png"));
        assertEquals("front night songs.png", chosen(104, "Night Songs", "s.mp3", "other.jpg", "front night songs.png"));
        // b.jpeg is chosen over a.png, so name order alone doesn't decide.
        assertEquals("b.jpeg", chosen(105, UNKNOWN, "s.mp3", "a.png", "b.jpeg"));
    }

    @Test
    public void songWithoutArtGetsTheDefaultCoverEveryTime() throws IOException {
        RowSong song = song(201, UNKNOWN, "s.mp3");
        Bitmap first = new AlbumArtLoader(context, song).load();
        assertNotNull(first);
        // fallback is a single static bitmap, and identity shows no copy was made for this song.
        assertSame(AlbumArtLoader.fallback, first);
        // A second loader for the same song gets the very same object.
        assertSame(first, new AlbumArtLoader(context, song).load());
    }

    @Test
    public void songsWithTheSameBestImageShareOneStoredBitmap() throws IOException {
        // Songs 301 and 302 live in different folders with identical cover.png files and must map
        // to one stored key; song 303's folder holds a different set of images, and its key must
        // differ.
        new AlbumArtLoader(context, song(301, UNKNOWN, "s.mp3", "cover.png")).load();
        new AlbumArtLoader(context, song(302, UNKNOWN, "t.mp3", "cover.png")).load();
        new AlbumArtLoader(context, song(303, UNKNOWN, "u.mp3", "a.png", "cover.png")).load();
        // mMetadataRepo maps a song id to its stored key, as EmojiProcessor describes; the
        // unchecked cast relies on that.
        Cache<Long, Integer> keys = (Cache<Long, Integer>) AlbumArtLoader.cache.mMetadataRepo;
        assertEquals(keys.getIfPresent(301L), keys.getIfPresent(302L));
        assertNotEquals(keys.getIfPresent(301L), keys.getIfPresent(303L));
    }

    @Test
    public void loadAsyncCallsBackFromANewThreadOnAMissAndAtOnceOnAHit() throws Exception {
        AlbumArtLoader loader = new AlbumArtLoader(context, song(401, UNKNOWN, "s.mp3", "a.png", "cover.png"));
        BlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
        // Records the calling thread with each bitmap, so a synchronous callback can be told apart
        // from a background one.
        AlbumArtLoader.Callback callback = (songId, bitmap) -> calls.add(new Object[]{Thread.currentThread(), bitmap});
        loader.loadAsync(callback);
        // Waits up to ten seconds, because the first load is a miss and calls back from a new
        // thread.
        Object[] miss = calls.poll(10, TimeUnit.SECONDS);
        assertNotSame(Thread.currentThread(), miss[0]);
        // Width 2 means cover.png, the second image, was chosen over a.png.
        assertEquals(2, ((Bitmap) miss[1]).getWidth());
        loader.loadAsync(callback);
        // poll without waiting: on a hit the callback has already run inside loadAsync.
        Object[] hit = calls.poll();
        assertSame(Thread.currentThread(), hit[0]);
        assertEquals(2, ((Bitmap) hit[1]).getWidth());
    }

    @Implements(MediaMetadataRetriever.class)
    public static class ShadowWithPicture extends ShadowMediaMetadataRetriever {
        @Implementation
        protected byte[] getEmbeddedPicture() throws IOException {
            // Every retriever reports a picture 7 pixels wide, a width that no folder image in
            // this test has.
            return png(7);
        }
    }

    @Test
    @Config(shadows = ShadowWithPicture.class)
    public void embeddedPictureWinsOverFolderImage() throws IOException {
        // Width 7 shows the embedded picture was used even though cover.png sits in the folder.
        assertEquals(7, new AlbumArtLoader(context, song(501, UNKNOWN, "s.mp3", "cover.png")).load().getWidth());
    }

    /** MediaStore's albums, holding one album art file. */
    public static class AlbumsProvider extends FolderMediaStore {
        /**
         * Static because Robolectric creates the provider itself; the test sets these before
         * registering it.
         */
        static String albumId;
        static String art;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers with the requested projection and adds a row only when the first selection
            // argument equals albumId, otherwise it returns an empty cursor.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (args[0].equals(albumId)) {
                // addRow needs exactly one value per projected column, so this stub expects a
                // two-column projection.
                cursor.addRow(new Object[]{albumId, art});
            }
            return cursor;
        }
    }

    @Test
    public void mediaStoreAlbumArtWinsOverFolderImage() throws IOException {
        File art = tmp.newFile("art.png");
        Files.write(art.toPath(), png(9));
        // Song 601 below gets album id 601 + 1000, which matches this value.
        AlbumsProvider.albumId = "1601";
        AlbumsProvider.art = art.getPath();
        // Registers the stub under the media authority, which MediaStore's content URIs use.
        Robolectric.setupContentProvider(AlbumsProvider.class, "media");
        // Width 9 shows the MediaStore album art was chosen over the width-1 cover.png.
        assertEquals(9, new AlbumArtLoader(context, song(601, UNKNOWN, "s.mp3", "cover.png")).load().getWidth());
    }
}
