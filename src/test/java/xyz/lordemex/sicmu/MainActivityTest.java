/*
 * Runs MainActivity under Robolectric against a temporary folder served by FolderMediaStore,
 * holding two short WAV files and a PNG that must not become a song. The first launch checks the
 * song rows, the start counter and that playing row 0 gives two equal positive values. After that
 * activity is destroyed, a second launch must see the counter at 2 and a stored version code of 1,
 * so the configuration outlives the activity.
 */
package xyz.lordemex.sicmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import mediastore.FolderMediaStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 16-bit stereo WAV file whose left and right samples differ. */
    private void writeWav(String name, int frames) throws Exception {
        // The buffer is the 44-byte header plus 4 bytes a frame (two 16-bit channels); 4410 frames
        // give 44 + 17640 = 17684 bytes, a tenth of a second at 44100 Hz, with 36 + 17640 = 17676
        // in the RIFF size field.
        ByteBuffer wav = ByteBuffer.allocate(44 + frames * 4).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + frames * 4).put("WAVEfmt ".getBytes()).putInt(16)
            .putShort((short) 1).putShort((short) 2).putInt(44100).putInt(44100 * 4)
            .putShort((short) 4).putShort((short) 16).put("data".getBytes()).putInt(frames * 4);
        for (int i = 0; i < frames; i++) {
            wav.putShort((short) 1000).putShort((short) -3000);
        }
        Files.write(new File(tmp.getRoot(), name).toPath(), wav.array());
    }

    @Test
    public void startListsSongsInNaturalOrderCountsStartsAndPlaysInMono() throws Exception {
        // By character order track10.wav sorts before track2.wav, which is the order the provider
        // returns, so the expected rows show the activity sorting numbers by value.
        writeWav("track10.wav", 4410);
        writeWav("track2.wav", 4410);
        Files.write(new File(tmp.getRoot(), "cover.png").toPath(), AlbumArtLoaderTest.png(5));
        FolderMediaStore.folder = tmp.getRoot();
        // Registering the provider under the media authority that MediaStore URIs use makes the
        // activity's song query read the temporary folder.
        Robolectric.setupContentProvider(FolderMediaStore.class, "media");

        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(List.of("track2.wav 5x1", "track10.wav 5x1"), Launcher.rows(first.get()));
        assertEquals(1, Launcher.configuration(first.get()).nbTimeAppStartedSinceShowDonate);
        long[] played = Launcher.play(first.get(), 0);
        assertTrue(played[0] > 0);
        assertEquals(played[0], played[1]);
        first.destroy();

        // This fresh activity shares the Robolectric application and its database, so it reads the
        // row the first launch wrote.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        Launcher.rows(second);
        ConfigurationORM configuration = Launcher.configuration(second);
        assertEquals(2, configuration.nbTimeAppStartedSinceShowDonate);
        assertEquals(1, configuration.lastVersionCodeStarted);
    }
}
