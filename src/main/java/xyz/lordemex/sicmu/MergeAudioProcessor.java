/*
 * Passes 16-bit stereo PCM through as two channels but, unless stereo is set, writes both samples
 * of each frame as their average. queueInput builds merged frames in the reusable outputBuffer,
 * then copies them into the buffer from replaceOutputBuffer, which downstream reads.
 */
package xyz.lordemex.sicmu;

import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.audio.AudioProcessor.AudioFormat;
import androidx.media3.common.audio.BaseAudioProcessor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** An audio processor that passes through data unmodified except it converts the stereo to mono by equally merging the two channels. */
public final class MergeAudioProcessor extends BaseAudioProcessor {

    /**
     * Set by onConfigure; merging requires it.
     */
    public boolean support;

    /**
     * When true, queueInput copies input unchanged.
     */
    public boolean stereo;

    public ByteBuffer outputBuffer = EMPTY_BUFFER;

    @Override
    public final AudioFormat onConfigure(AudioFormat inputAudioFormat) {
        support = inputAudioFormat.encoding == C.ENCODING_PCM_16BIT && inputAudioFormat.channelCount == 2;
        Log.d("BypassAudioProcessor", "Audio format: " + inputAudioFormat + " supported: " + support);
        if (support) {
            return inputAudioFormat;
        }
        return AudioFormat.NOT_SET;
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        int inputSize = inputBuffer.remaining();
        if (inputSize == 0) {
            return;
        }
        // outputBuffer grows to the input size and never shrinks.
        if (outputBuffer.capacity() < inputBuffer.remaining()) {
            outputBuffer = ByteBuffer.allocateDirect(inputBuffer.remaining()).order(ByteOrder.nativeOrder());
        } else {
            outputBuffer.clear();
        }
        if (support && !stereo) {
            while (inputBuffer.remaining() >= 4) {
                short left = inputBuffer.getShort();
                short right = inputBuffer.getShort();
                // The sum is int, so 1000 and -200 give 400 in both channels and -32768 twice
                // stays -32768; division truncates toward zero.
                short avg = (short) ((left + right) / 2);
                outputBuffer.putShort(avg);
                outputBuffer.putShort(avg);
            }
            outputBuffer.flip();
            // Frames keep their four-byte size, so inputSize covers every merged byte.
            ByteBuffer buffer = replaceOutputBuffer(inputSize);
            buffer.put(outputBuffer);
            buffer.flip();
        } else {
            ByteBuffer buffer = replaceOutputBuffer(inputSize);
            buffer.put(inputBuffer);
            buffer.flip();
        }
    }

}
