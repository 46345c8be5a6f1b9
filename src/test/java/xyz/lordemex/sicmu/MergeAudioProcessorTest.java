/*
 * Drives MergeAudioProcessor as a Media3 audio sink would. Input in 16-bit stereo comes out with
 * both channels holding their average. Other formats leave the processor inactive, and setting its
 * stereo field lets samples through unchanged.
 */
package xyz.lordemex.sicmu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor.AudioFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MergeAudioProcessorTest {

    private static final AudioFormat STEREO_16 = new AudioFormat(44100, 2, C.ENCODING_PCM_16BIT);

    /** Configures, flushes and feeds the processor as the audio sink does; returns the samples out. */
    private static short[] process(MergeAudioProcessor processor, short... samples) throws Exception {
        // Under Media3's AudioProcessor contract the format passed to configure takes effect at
        // flush, so queueInput without the flush would not use it.
        processor.configure(STEREO_16);
        processor.flush();
        // Two bytes a sample in native byte order, as the sink supplies PCM; out therefore holds
        // remaining / 2 values.
        ByteBuffer input = ByteBuffer.allocateDirect(samples.length * 2).order(ByteOrder.nativeOrder());
        for (short sample : samples) {
            input.putShort(sample);
        }
        input.flip();
        processor.queueInput(input);
        ByteBuffer output = processor.getOutput();
        short[] out = new short[output.remaining() / 2];
        output.asShortBuffer().get(out);
        return out;
    }

    @Test
    public void stereoIsDownmixedToMono() throws Exception {
        MergeAudioProcessor processor = new MergeAudioProcessor();
        assertEquals(STEREO_16, processor.configure(STEREO_16));
        assertTrue(processor.isActive());
        // Each pair becomes its average twice: (1000 + 3000) / 2 = 2000; 30000 and 30000 stay
        // 30000 although their sum 60000 exceeds a short; (-4 + 2) / 2 = -1.
        short[] out = process(processor, (short) 1000, (short) 3000, (short) 30000, (short) 30000, (short) -4, (short) 2);
        assertEquals("[2000, 2000, 30000, 30000, -1, -1]", java.util.Arrays.toString(out));
    }

    @Test
    public void otherFormatsAreInactive() throws Exception {
        MergeAudioProcessor processor = new MergeAudioProcessor();
        // configure accepts mono 16-bit and stereo float without throwing, yet neither activates
        // the processor, so only 2-channel 16-bit PCM is merged.
        processor.configure(new AudioFormat(44100, 1, C.ENCODING_PCM_16BIT));
        assertFalse(processor.isActive());
        processor.configure(new AudioFormat(44100, 2, C.ENCODING_PCM_FLOAT));
        assertFalse(processor.isActive());
    }

    @Test
    public void stereoFlagPassesInputUnchanged() throws Exception {
        MergeAudioProcessor processor = new MergeAudioProcessor();
        processor.stereo = true;
        assertEquals("[1000, 3000]", java.util.Arrays.toString(process(processor, (short) 1000, (short) 3000)));
    }
}
