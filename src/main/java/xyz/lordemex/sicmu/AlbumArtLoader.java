/*
 * Loads cover art for one song and shares the results across instances through a static cache.
 * load checks the cache first. It then tries each source in turn: a MediaStore thumbnail and a
 * file thumbnail (API 29+), the picture embedded in the audio file, the album's MediaStore art
 * path, and finally the best-ranked image file in the song's folder. Every outcome is recorded per
 * song, including an empty one, and equal bitmaps are stored under one shared key. loadAsync hands
 * back cached art at once, or runs load on a new thread.
 */
package xyz.lordemex.sicmu;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.util.Size;

import androidx.emoji2.text.EmojiProcessor;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheBuilderSpec;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.function.BiFunction;

import xyz.lordemex.sicmu.util.LastElementCollector;

public final class AlbumArtLoader {

    /**
     * Receives the song id with its bitmap. From loadAsync it runs on the caller's thread for a
     * cache hit and on a background thread otherwise.
     */
    public interface Callback {
        void callback(long songId, Bitmap bitmap);
    }

    public final Context ctx;
    public final RowSong song;

    public AlbumArtLoader(Context ctx, RowSong song) {
        this.ctx = ctx;
        this.song = song;
        // fallback is static and is decoded only on the first construction. Every later instance
        // reuses it, and load returns it whenever no art is found.
        if (fallback == null) {
            fallback = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_default_coverart);
        }
    }

    /**
     * Returns art for the song, or fallback when every source fails. Each source step runs only
     * while result is still null, and each swallows its own exceptions, so a failing source just
     * moves on to the next.
     */
    public Bitmap load() {
        Bitmap result = null;

        long songId = song.id;
        String songPath = song.path;

        Optional<Bitmap> cached;
        // A non-null entry counts as a hit even when it holds an empty Optional, so a song found
        // to have no art is not searched again while cached; load returns the fallback for it.
        if ((cached = (Optional<Bitmap>) cache.getIfPresent(songId)) != null) {
            Log.d(AlbumArtLoader.class.getSimpleName(),
                "Cache Hit. RowSongID=" + songId + " SongPath=" + songPath + " Bitmap=" +
                cached.orElse(fallback));
            return cached.orElse(fallback);
        }

        File trackPath = new File(songPath);

        // Step 1: on API 29+, ask MediaStore for a thumbnail, then try one made from the file itself
        try {
            // Square target size of at least 512 pixels: a 1080-pixel-wide screen gives 1080x1080,
            // and a 480-pixel one gives 512x512.
            int width = Math.max(Resources.getSystem().getDisplayMetrics().widthPixels, 512);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                result = ctx.getContentResolver().
                    loadThumbnail(ContentUris.withAppendedId(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId),
                        new Size(width, width), null);
                // When this succeeds it replaces the MediaStore thumbnail; if it throws, the
                // MediaStore result from the line above is kept.
                try {
                    result = ThumbnailUtils.createAudioThumbnail(trackPath, new Size(width, width), null);
                } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            result = null;
        }

        // Step 2: picture embedded in the audio file
        if (result == null) {
            try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
                retriever.setDataSource(songPath);
                byte[] art = retriever.getEmbeddedPicture();
                if (art != null) {
                    result = BitmapFactory.decodeByteArray(art, 0, art.length, new
                        BitmapFactory.Options());
                }
            } catch (Exception ignored) {
            }
        }

        // Step 3: album art known to MediaStore
        if (result == null) {
            try (
                Cursor coverCur = ctx.getContentResolver().query(
                    MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    new String[]{ MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM_ART },
                    MediaStore.Audio.Albums._ID + "=?",
                    new String[]{ String.valueOf(song.albumId) },
                    null)
            ) {
                if (coverCur != null && coverCur.moveToFirst()) {
                    // getColumnIndex gives -1 for a missing column, so clamping to 0 reads the
                    // first projected column instead of failing on a negative index.
                    int index = Math.max(coverCur.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART), 0);
                    String albumCoverPath = coverCur.getString(index);
                    result = BitmapFactory.decodeFile(albumCoverPath);
                }
            } catch (Exception ignored) {}
        }

        // Step 4: best matching image file next to the song
        if (result == null) {
            File folder = trackPath.getParentFile();

            if (folder != null && folder.exists() && folder.isDirectory() && folder.listFiles() != null) {
                String album = song.album;
                // Comparison by common path prefix, file name, album tag, and file extension
                Comparator<AlbumImageCandidate> comparator =
                    Comparator.comparing(AlbumImageCandidate::getCommonPrefixSize).
                        thenComparing(AlbumImageCandidate::isRawImageName).
                        thenComparing(AlbumImageCandidate::startsWithAlbumName).
                        thenComparing(AlbumImageCandidate::containsAlbumName).
                        thenComparing(AlbumImageCandidate::haveQualityImageExtension);

                // Sorting is ascending and booleans sort false before true. The candidate ranking
                // highest on common prefix, then on each later key in order, therefore ends up
                // last in the stream.
                Optional<AlbumImageCandidate> selected;
                // Only files whose parent path matches the song's, and whose trimmed, lowercased
                // name ends with one of the listed image extensions, are ranked.
                selected =
                    Arrays.stream(folder.listFiles()).
                        map(candidateFile -> new AlbumImageCandidate(
                            candidateFile, trackPath, album)).
                        filter(c -> c.imgPath.getParent() != null && c.imgPath.getParent().equals(
                            c.songPath.getParent())).
                        filter(c -> Arrays.stream(
                            new String[]{"jpg", "jpeg", "png", "webp", "gif", "bmp",
                                "avif", "heif", "jxl", "bmp"}).
                            anyMatch(c.imgPath.getName().trim().toLowerCase()::endsWith)).
                        sorted(comparator).
                        collect(new LastElementCollector<>());

                if (selected.isPresent()) {
                    result = BitmapFactory.decodeFile(selected.get().imgPath.getAbsolutePath());
                }
            }
        }

        Log.d(AlbumArtLoader.class.getSimpleName(), "Cache Miss. RowSongID=" + songId +
            " SongPath=" + songPath + " Bitmap=" + result);

        // Identical bitmaps are stored once; songs map to the key of the stored bitmap
        Optional<Bitmap> bitmap = Optional.ofNullable(result);
        // The cache object holds two stores and the match function. songKeys maps song id to a
        // bitmap key with no size limit, while bitmaps is bounded to 10 entries that expire 6
        // hours after last access.
        Cache<Long, Integer> songKeys = (Cache<Long, Integer>) cache.mMetadataRepo;
        Cache<Integer, Optional<Bitmap>> bitmaps = (Cache<Integer, Optional<Bitmap>>) cache.mSpanFactory;
        BiFunction<Optional<Bitmap>, Optional<Bitmap>, Boolean> sameBitmap =
            (BiFunction<Optional<Bitmap>, Optional<Bitmap>, Boolean>) cache.mGlyphChecker;
        boolean stored = false;
        // Linear scan using sameBitmap. An empty Optional matches another empty one, so every song
        // without art shares a single entry.
        for (Map.Entry<Integer, Optional<Bitmap>> entry : bitmaps.asMap().entrySet()) {
            Integer key = entry.getKey();
            Optional<Bitmap> value = entry.getValue();
            if (sameBitmap.apply(bitmap, value)) {
                songKeys.put(songId, key);
                stored = true;
                break;
            }
        }
        if (!stored) {
            // A bitmap with no match gets a random int key, and the song id is pointed at that
            // key.
            Integer rand = new Random().nextInt();
            bitmaps.put(rand, bitmap);
            songKeys.put(songId, rand);
        }

        // Only the return value falls back; the cache keeps the empty Optional, so the miss is
        // remembered.
        if (result == null) {
            result = fallback;
        }
        return result;
    }

    public void loadAsync(Callback callback) {
        long songId = song.id;

        Optional<Bitmap> cached;
        if ((cached = (Optional<Bitmap>) cache.getIfPresent(songId)) != null) {
            Log.d(AlbumArtLoader.class.getSimpleName(),
                "Cache Hit. RowSongID=" + songId + " SongPath=" + song.path + " Bitmap=" +
                    cached.orElse(fallback));
            callback.callback(songId, cached.orElse(fallback));
            return;
        }

        // A new thread is started for each cache miss, and the callback runs on that thread rather
        // than the caller's.
        new Thread(() ->
             callback.callback(song.id, load())).start();
    }

    public static final EmojiProcessor cache;

    static {
        // These limits apply only to the bitmap store built from this spec; the song-to-key store
        // is built without limits.
        CacheBuilderSpec spec = CacheBuilderSpec.parse("maximumSize=10, expireAfterAccess=6h");
        // Two optional bitmaps match when both are empty or both hold equal pixels
        BiFunction<Optional<Bitmap>, Optional<Bitmap>, Boolean> sameBitmap = (a, b) -> {
            if (!a.isPresent() && !b.isPresent()) {
                return true;
            }
            if (a.isPresent() != b.isPresent()) {
                return false;
            }
            return a.get().sameAs(b.get());
        };
        // The processor's fields serve as holders: mSpanFactory for bitmaps by key, mMetadataRepo
        // for song id to key, and mGlyphChecker for the match function that load reads back.
        EmojiProcessor processor = new EmojiProcessor();
        processor.mSpanFactory = CacheBuilder.from(spec).build();
        processor.mMetadataRepo = CacheBuilder.newBuilder().build();
        processor.mGlyphChecker = sameBitmap;
        cache = processor;
    }

    /**
     * Set by the first constructor call and null until then.
     */
    public static Bitmap fallback = null;

    /**
     * Ranking keys for one image file in the song's folder, read by the comparator in load.
     */
    public static final class AlbumImageCandidate {

        public final File imgPath;
        public final File songPath;
        public final String albumName;

        public AlbumImageCandidate(File imgPath, File songPath, String albumName) {
            this.imgPath = imgPath;
            this.songPath = songPath;
            // MediaStore's unknown-album marker becomes an empty string. An empty name makes
            // startsWithAlbumName and containsAlbumName true for every file, so those keys then
            // never separate candidates.
            this.albumName = albumName.equals(MediaStore.UNKNOWN_STRING) ? "" : albumName;
        }

        /**
         * Counts matching leading characters, stopping at the first difference or at the end of
         * the shorter string: "/m/a/cover.jpg" and "/m/a/song.mp3" give 5.
         */
        public static int getCommonPrefix(String a, String b) {
            int ret = 0;
            while (ret < a.length() && ret < b.length()) {
                if (a.charAt(ret) != b.charAt(ret))
                    break;
                ret++;
            }

            return ret;
        }

        /**
         * All candidates share the song's folder, so differences come from the file name. For song
         * "01 Intro.mp3", "01 Intro.jpg" scores higher than "cover.jpg".
         */
        public int getCommonPrefixSize() {
            return getCommonPrefix(imgPath.getAbsolutePath(), songPath.getAbsolutePath());
        }

        /**
         * Matches names ending in cover plus one of the listed extensions, so "frontcover.png"
         * counts as well as "cover.png".
         */
        public boolean isRawImageName() {
            String name = imgPath.getName().trim().toLowerCase();
            return name.endsWith("cover.jpg") || name.endsWith("cover.jpeg") || name.endsWith("cover.png") ||
                name.endsWith("cover.bmp") || name.endsWith("cover.avif") || name.endsWith("cover.jxl") ||
                name.endsWith("cover.intermediate.avif") || name.endsWith("cover.intermediate.jxl");
        }

        /**
         * Case-sensitive, unlike containsAlbumName, which lowercases both sides.
         */
        public boolean startsWithAlbumName() {
            return imgPath.getName().startsWith(albumName);
        }

        public boolean containsAlbumName() {
            String name = imgPath.getName().trim().toLowerCase();
            return name.contains(albumName.toLowerCase());
        }

        /**
         * Tests the absolute path without lowercasing, so only lowercase extensions score here.
         */
        public boolean haveQualityImageExtension() {
            return imgPath.getAbsolutePath().endsWith("jpg") || imgPath.getAbsolutePath().endsWith("avif") ||
                imgPath.getAbsolutePath().endsWith("jxl") || imgPath.getAbsolutePath().endsWith("jpeg");
        }
    }

}
