/*
 * Runs the whole app under Robolectric as a manual tool rather than an asserting test. It points
 * FolderMediaStore at a folder, starts MainActivity, and prints each row with its cover size, then
 * the configuration row, then the result of playing the first song. The helpers keep running the
 * main looper while they wait, because the activity delivers its rows and covers to the UI thread
 * through runOnUiThread.
 */
package xyz.lordemex.sicmu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.Player;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import mediastore.FolderMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app on the songs of a folder: mvn -B test -Dtest=Launcher -Dsongs=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    /** Runs the main looper until the condition holds, for at most the given seconds. */
    static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Each pass runs main-thread tasks for 10 ms and then sleeps briefly so background threads
        // can progress; on timeout it returns without any error.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(2);
        }
    }

    /** Each row of the list, once its cover shows: the file name, and the cover's size or "default cover". */
    static List<String> rows(MainActivity activity) throws InterruptedException {
        ListView list = activity.findViewById(R.id.songs);
        // The start thread fills the adapter later, so this waits until rows appear.
        waitFor(() -> list.getAdapter().getCount() > 0, 10);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null row makes getView inflate a fresh row and start its cover load every time.
            View row = list.getAdapter().getView(i, null, list);
            ImageView cover = row.findViewById(R.id.cover);
            // The cover arrives through runOnUiThread, so the looper has to run before the
            // drawable is set.
            waitFor(() -> cover.getDrawable() != null, 10);
            Bitmap bitmap = ((BitmapDrawable) cover.getDrawable()).getBitmap();
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " "
                + (bitmap == AlbumArtLoader.fallback ? "default cover" : bitmap.getWidth() + "x" + bitmap.getHeight()));
        }
        return rows;
    }

    static ConfigurationORM configuration(MainActivity activity) throws Exception {
        // Room won't query on the main thread, so the read goes through
        // SongDatabaseTest.inBackground.
        return SongDatabaseTest.inBackground(() -> activity.db.getConfigurationDAO().get());
    }

    /** Taps a row and waits until playback ends; gives the frames written and those with equal left and right. */
    static long[] play(MainActivity activity, int position) throws InterruptedException {
        AtomicLong frames = new AtomicLong();
        AtomicLong mono = new AtomicLong();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            // Reads the bytes as 16-bit stereo in native order: each 4-byte frame is a left short
            // followed by a right short.
            ByteBuffer pcm = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
            while (pcm.remaining() >= 4) {
                frames.incrementAndGet();
                // The two getShort calls run left to right, so equal values mean the frame is
                // mono.
                if (pcm.getShort() == pcm.getShort()) {
                    mono.incrementAndGet();
                }
            }
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        ListView list = activity.findViewById(R.id.songs);
        // Goes through the click listener set in onCreate, which calls play.
        list.performItemClick(null, position, 0);
        waitFor(() -> activity.player.getPlaybackState() == Player.STATE_ENDED, 60);
        // Removing the listener stops the counting once playback has ended.
        ShadowAudioTrack.removeAudioDataListener(listener);
        return new long[]{frames.get(), mono.get()};
    }

    @Test
    public void run() throws Exception {
        // The songs system property picks the folder and defaults to the working directory.
        FolderMediaStore.folder = new File(System.getProperty("songs", "."));
        // Registered before the activity starts, so the MediaStore query in start reaches the
        // folder store.
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");
        // setup drives the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows(activity).forEach(System.out::println);
        ConfigurationORM c = configuration(activity);
        System.out.println("configuration: id " + c.id + ", starts since donate " + c.nbTimeAppStartedSinceShowDonate
            + ", last version code " + c.lastVersionCodeStarted + ", last donate " + c.lastShowDonateMs
            + " ms, last cleanup " + c.lastSongsCleanupMs + " ms");
        // An empty folder prints no playback line.
        if (activity.adapter.getCount() > 0) {
            long[] played = play(activity, 0);
            System.out.println("played the first row: " + played[0] + " frames, " + (played[0] == played[1]
                ? "each with equal left and right samples" : (played[0] - played[1]) + " with unequal samples"));
        }
    }
}
