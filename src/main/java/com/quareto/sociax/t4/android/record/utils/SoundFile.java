/*
 * Decodes an audio file into 16-bit little-endian PCM with MediaExtractor and MediaCodec, keeps it
 * as a ShortBuffer, and builds per-frame waveform data from it. open checks that the file exists
 * and has a listed extension, then runs decode on a new instance; the private constructor makes
 * open the only entry point. decode feeds compressed samples to the codec and collects its output
 * in a growing byte buffer, until end of stream or the expected sample count. It then splits the
 * PCM into 512-sample frames and records each frame's height plus estimated byte widths and
 * offsets. A progress listener can cancel decoding midway.
 */
package com.quareto.sociax.t4.android.record.utils;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.Arrays;

@SuppressLint("NewApi")
public class SoundFile {

    // Progress listener interface.
    public interface ProgressListener {
        /**
         * Called while decoding with the fraction of the file read so far.
         * Return true to continue loading the file, and false to cancel.
         */
        boolean onProgress(double fractionComplete);
    }

    private ProgressListener listener = null;
    private File sourceFile = null;
    private String extension;
    private int fileLength;
    private int bitRate;
    /**
     * Samples per channel, that is, frames of interleaved PCM.
     */
    private int numSamples;
    private ShortBuffer decodedShorts;
    private int numFrames;
    private int[] frameHeights;
    private int[] frameWidths;
    private int[] frameOffsets;
    private int sampleRate;
    private int channels;
    private ByteBuffer decodedBytes;

    public float getFractionalFrames() {
        return fractionalFrames;
    }

    /**
     * numSamples / 512 without rounding, as opposed to numFrames, which is rounded up.
     */
    private float fractionalFrames;

    private SoundFile() {
    }

    public static String[] getSupportedExtensions() {
        return new String[]{"mp3", "wav", "3gpp", "3gp", "amr", "aac", "m4a", "ogg"};
    }

    /**
     * Create and return a SoundFile object using the file fileName,
     * or null if the extension is not supported.
     */
    public static SoundFile open(String fileName, ProgressListener listener)
            throws FileNotFoundException,
            IOException,
            InvalidInputException {
        SoundFile instance = null;
        File file = new File(fileName);


        if (!file.exists()) {
            throw new FileNotFoundException(fileName);
        }


        // For example, "Voice.Rec.MP3" splits into voice, rec and mp3, and is accepted; a name
        // with no dot returns null.
        String[] components = file.getName().toLowerCase().split("\\.");
        if (components.length < 2) {
            return null;
        }

        if (Arrays.asList(getSupportedExtensions())
                .contains(components[components.length - 1]) == false) {
            return null;
        }

        instance = new SoundFile();
        instance.setListener(listener);
        instance.decode(file);

        return instance;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getChannels() {
        return channels;
    }

    public int getNumSamples() {
        return numSamples;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        // Fixed at 512 samples per waveform frame.
        return 1024 / 2;
    }

    public int[] getFrameHeights() {
        return frameHeights;
    }

    public ShortBuffer getDecodedShorts() {
        // Stays null if decoding was cancelled, because decode returns before setting it.
        return decodedShorts != null ? decodedShorts.asReadOnlyBuffer() : null;
    }

    private void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    public class InvalidInputException extends Exception {
        public InvalidInputException(String message) {
            super(message);
        }
    }

    private void decode(File inputFile)
            throws FileNotFoundException,
            IOException,
            InvalidInputException {


        MediaExtractor extractor = new MediaExtractor();

        sourceFile = inputFile;
        // The extension is taken from the whole path and is not lower-cased here.
        String[] components = sourceFile.getPath().split("\\.");
        extension = components[components.length - 1];

        fileLength = (int) sourceFile.length();
        extractor.setDataSource(sourceFile.getPath());
        int numTracks = extractor.getTrackCount();
        String mime = null;
        MediaFormat format = null;

        // find and select the first audio track present in the file.
        int tr = 0;
        // tr ends equal to numTracks only when no track has an audio/ MIME type.
        for (tr = 0; tr < numTracks; tr++) {
            format = extractor.getTrackFormat(tr);
            mime = format.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio/")) {
                extractor.selectTrack(tr);
                break;
            }
        }
        if (tr == numTracks) {
            extractor.release();
            throw new InvalidInputException("No audio track found in " + sourceFile);
        }
        channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        long duration = format.getLong(MediaFormat.KEY_DURATION);
        // Duration is in microseconds; for example, 2,500,000 µs at 44100 Hz gives 110250.5,
        // truncated to 110250.
        int expectedNumSamples =
                (int) ((duration / 1e6f) * sampleRate + 0.5f);
        MediaCodec codec = MediaCodec.createDecoderByType(mime);
        codec.configure(format, null, null, 0);
        codec.start();
        int decodedSamplesSize = 0;
        byte[] decodedSamples = null;
        ByteBuffer[] inputBuffers = codec.getInputBuffers();
        ByteBuffer[] outputBuffers = codec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int sampleSize = 0;
        int inputBytesRead = 0;

        // 1 MiB to start with; it grows below when decoded output does not fit.
        int MAX_DECODED_BYTES = 1024 * 1024;
        decodedBytes = ByteBuffer.allocate(MAX_DECODED_BYTES);


        //循环解码
        boolean firstSampleData = true;
        boolean sawInputEOS = false;
        while (true) {
            // Waits 100 µs for a free input buffer, then moves on to drain output.
            int inputIndex = codec.dequeueInputBuffer(100);
            if (!sawInputEOS && inputIndex >= 0) {
                sampleSize = extractor.readSampleData(inputBuffers[inputIndex], 0);
                if (firstSampleData
                        && format.getString(MediaFormat.KEY_MIME).equals("audio/mp4a-latm")
                        && sampleSize == 2) {
                    // Skip the two leading bytes of an AAC stream.
                    extractor.advance();
                    inputBytesRead += sampleSize;
                } else if (sampleSize < 0) {
                    //已经读完
                    codec.queueInputBuffer(
                            inputIndex, 0, 0, -1,
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    // The empty end-of-stream buffer has been queued; from now on only output is
                    // drained.
                    sawInputEOS = true;
                } else {
                    //读取数据并更新进度，如果终止程序则退出处理
                    codec.queueInputBuffer(
                            inputIndex, 0, sampleSize,
                            extractor.getSampleTime(), 0);
                    extractor.advance();
                    inputBytesRead += sampleSize;
                    // The fraction is input bytes read over file length. A false return releases
                    // the codec and returns with no samples, frames or buffer set.
                    if (listener != null &&
                            listener.onProgress((float) (inputBytesRead) / (float) fileLength) == false) {
                        // 终止
                        extractor.release();
                        codec.stop();
                        codec.release();
                        return;
                    }
                }
                firstSampleData = false;
            }

            int res = codec.dequeueOutputBuffer(info, 100);
            if (res >= 0 && info.size > 0) {
                // The copy array is reallocated only when a larger output arrives; otherwise it is
                // reused.
                if (decodedSamplesSize < info.size) {
                    decodedSamplesSize = info.size;
                    decodedSamples = new byte[decodedSamplesSize];
                }
                outputBuffers[res].get(decodedSamples, 0, info.size);
                outputBuffers[res].clear();
                //解码出来的数据放到缓冲

                if (decodedBytes.remaining() < info.size) {
                    int position = decodedBytes.position();
                    // Projects the total size from the decode ratio so far, plus 20%. Example: 2
                    // MB decoded from 100 KB of a 1 MB file gives 2·10·1.2 = 24 MB. If that leaves
                    // less than this output plus 5 MB spare, the size becomes the current size
                    // plus this output plus 5 MB.
                    int tmpSize = (int) (position *
                            (1.0 * fileLength / inputBytesRead) * 1.2);
                    if (tmpSize - position < info.size + 5 * (1024 * 1024)) {
                        // Still not enough space, then add 5MB beyond the current data
                        tmpSize = position + info.size + 5 * (1024 * 1024);
                    }
                    ByteBuffer newDecodedBytes = null;
                    // Try to allocate memory, retrying on OOM.
                    int retry = 10;
                    while (retry > 0) {
                        try {
                            newDecodedBytes = ByteBuffer.allocate(tmpSize);
                            break;
                        } catch (OutOfMemoryError oome) {
                            retry--;
                        }
                    }
                    // retry reaches 0 only when all ten attempts threw OutOfMemoryError.
                    if (retry == 0) {
                        // Failed to allocate memory... Stop reading more data and finalize the
                        // instance with the data decoded so far.
                        break;
                    }
                    // rewind copies the old buffer from its start; resetting the position makes
                    // new output follow the decoded data.
                    decodedBytes.rewind();
                    newDecodedBytes.put(decodedBytes);
                    decodedBytes = newDecodedBytes;
                    decodedBytes.position(position);
                }
                decodedBytes.put(decodedSamples, 0, info.size);
                codec.releaseOutputBuffer(res, false);
            } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                outputBuffers = codec.getOutputBuffers();
            }


            // info keeps the flags from the last dequeue. The size check stops at the
            // duration-based count even if the codec would produce more.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 ||
                    (decodedBytes.position() / (2 * channels)) >= expectedNumSamples) {
                break;
            }
        }

        // Example: 441000 bytes in stereo gives 441000 / 4 = 110250 samples.
        numSamples = decodedBytes.position() / (channels * 2);  // One sample = 2 bytes.
        decodedBytes.rewind();
        // The byte order must be set before asShortBuffer, since the view keeps the order in force
        // when it is made.
        decodedBytes.order(ByteOrder.LITTLE_ENDIAN);
        decodedShorts = decodedBytes.asShortBuffer();


        // Kilobits per second from file size and decoded length; for example, 1,000,000 bytes over
        // 60 s gives 8,000,000 / 60 / 1000 = 133.
        bitRate = (int) (fileLength * 8 * ((float) sampleRate / numSamples) / 1000);
        // Release the various objects we used.
        extractor.release();
        codec.stop();
        codec.release();

        // Rounded up below; for example, 110250 / 512 gives 215 full frames plus a partial one, so
        // 216.
        numFrames = numSamples / getSamplesPerFrame();

        fractionalFrames = (float) numSamples / getSamplesPerFrame();
        System.out.println(numSamples + "sstest" + getSamplesPerFrame() + "--" + fractionalFrames);
        if (numSamples % getSamplesPerFrame() != 0) {
            numFrames++;
        }

        frameHeights = new int[numFrames];
        frameWidths = new int[numFrames];
        frameOffsets = new int[numFrames];

        int j;
        int gain, value;

        // Estimated bytes per frame; for example, 128 kbps at 44100 Hz gives 16000 · 512 / 44100 ≈
        // 185.
        int frameLens = (int) ((1000 * (bitRate)) / 8 *
                ((float) getSamplesPerFrame() / sampleRate));

        // A frame's height is the square root of its peak channel-averaged absolute sample; a
        // full-scale peak of 32767 gives 181. Reads past the end add 0, so the last partial frame
        // still works.
        for (int i = 0; i < numFrames; i++) {
            gain = -1;
            for (j = 0; j < getSamplesPerFrame(); j++) {
                value = 0;
                for (int k = 0; k < channels; k++) {
                    if (decodedShorts.remaining() > 0)
                        value += Math.abs(decodedShorts.get());
                }
                value /= channels;
                if (gain < value) {
                    gain = value;
                }
            }
            frameHeights[i] = (int) Math.sqrt(gain);//根据gain值计算图像高度
            frameWidths[i] = frameLens;
            // Estimated byte offset of frame i: the byte rate times the start time of frame i.
            frameOffsets[i] = (int) (((bitRate * 1000) / 8) * i *
                    ((float) getSamplesPerFrame() / sampleRate));
        }
        // Rewinding makes later getDecodedShorts views start at the first sample.
        decodedShorts.rewind();
    }


}
