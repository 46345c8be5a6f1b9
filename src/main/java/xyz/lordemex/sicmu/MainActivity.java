/*
 * Builds the song list and the player on the main thread, then does the database and MediaStore
 * work on a new thread in start, which hands the sorted songs back to the adapter through
 * runOnUiThread. Each row loads its cover through AlbumArtLoader and checks the ImageView's tag,
 * so a cover that arrives late doesn't land on a row reused for another song. db is shared between
 * the start thread and onDestroy, which is why it is volatile, and onDestroy can run before start
 * has set it.
 */
package xyz.lordemex.sicmu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.audio.AudioProcessor;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;
import androidx.room.Room;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: records the start in the configuration row, lists the songs of MediaStore in
 * natural order with their covers, and plays a tapped song in mono.
 */
public class MainActivity extends Activity {

    /** Opened by the start thread, closed in onDestroy. */
    volatile SongDatabase db;
    /**
     * Built once in onCreate, used by play and released in onDestroy.
     */
    ExoPlayer player;
    /**
     * Starts empty; start fills it on the UI thread once the songs are read and sorted.
     */
    ArrayAdapter<RowSong> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        adapter = new ArrayAdapter<RowSong>(this, R.layout.row_song) {
            @Override
            public View getView(int position, View row, ViewGroup parent) {
                if (row == null) {
                    row = getLayoutInflater().inflate(R.layout.row_song, parent, false);
                }
                RowSong song = getItem(position);
                ((TextView) row.findViewById(R.id.name)).setText(new File(song.path).getName());
                ImageView cover = row.findViewById(R.id.cover);
                // Clearing first stops a reused row from showing the previous song's cover until
                // the new one arrives.
                cover.setImageDrawable(null);
                // The tag records which song this ImageView shows now; the callback below compares
                // it with the id of the song whose bitmap it got.
                cover.setTag(song.id);
                // loadAsync may call back on another thread, either a new thread on a cache miss
                // or at once on a hit, so the bitmap is always posted to the UI thread before
                // touching the view.
                new AlbumArtLoader(MainActivity.this, song).loadAsync((songId, bitmap) -> runOnUiThread(() -> {
                    // A recycled row may show another song by now.
                    if (cover.getTag().equals(songId)) {
                        cover.setImageBitmap(bitmap);
                    }
                }));
                return row;
            }
        };
        ListView list = findViewById(R.id.songs);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> play(adapter.getItem(position)));
        // Overrides the audio sink so that every track passes through MergeAudioProcessor before
        // output; Launcher counts the frames whose left and right samples come out equal.
        player = new ExoPlayer.Builder(this, new DefaultRenderersFactory(this) {
            @Override
            protected AudioSink buildAudioSink(Context context, boolean enableFloatOutput,
                    boolean enableAudioTrackPlaybackParams) {
                return new DefaultAudioSink.Builder(context)
                    .setAudioProcessors(new AudioProcessor[]{new MergeAudioProcessor()}).build();
            }
        }).build();
        // Room refuses queries on the main thread, so the database and MediaStore work runs on a
        // plain thread.
        new Thread(this::start).start();
    }

    private void start() {
        db = Room.databaseBuilder(this, SongDatabase.class, "songs.db").build();
        ConfigurationDAO dao = db.getConfigurationDAO();
        ConfigurationORM configuration = dao.get();
        // A null row means the table is empty, so this start inserts rather than updates.
        boolean firstStart = configuration == null;
        if (firstStart) {
            configuration = new ConfigurationORM();
        }
        // Counts this start in the same object that is written back below.
        configuration.nbTimeAppStartedSinceShowDonate++;
        try {
            // Stores the version code of the running app; getLongVersionCode needs API 28.
            configuration.lastVersionCodeStarted =
                getPackageManager().getPackageInfo(getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Follows the earlier get: insert on a first start, otherwise update, which matches on the
        // row's id as it was read.
        if (firstStart) {
            dao.insert(configuration);
        } else {
            dao.update(configuration);
        }

        List<RowSong> songs = new ArrayList<>();
        // Asks for four columns in this order, which the indexes 0 to 3 below depend on; no sort
        // order is requested because the list is sorted afterwards.
        try (Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM},
                null, null, null)) {
            // query can return null, and then the list stays empty.
            while (cursor != null && cursor.moveToNext()) {
                songs.add(new RowSong(cursor.getLong(0), cursor.getString(1), cursor.getLong(2), cursor.getString(3)));
            }
        }
        // Class id 0 selects natural string order, where track2 sorts before track10.
        AlphaNumComparator naturalOrder = new AlphaNumComparator(0);
        // Sorts on the whole path, not on the file name shown in the row.
        songs.sort((a, b) -> naturalOrder.compare(a.path, b.path));
        // The adapter is only touched on the UI thread; addAll also notifies the list.
        runOnUiThread(() -> adapter.addAll(songs));
    }

    /**
     * Replaces whatever is playing: prepare starts loading the new item, and play starts it as
     * soon as it is ready.
     */
    private void play(RowSong song) {
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(song.path))));
        player.prepare();
        player.play();
    }

    @Override
    protected void onDestroy() {
        player.release();
        // db is still null when the start thread hasn't opened it yet.
        if (db != null) {
            db.close();
        }
        super.onDestroy();
    }
}
