package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for MP3Recorder of AndroidMP3Recorder (com.czt.mp3recorder, not served; it encodes with
 * the native lame library). Only the members WaveRecorder calls. Records 16-bit mono PCM with
 * AudioRecord on its own thread and writes the raw bytes it reads to the file (no MP3 encoding);
 * getVolume is the RMS of the last buffer read.
 */
public class MP3Recorder {
    private static final int SAMPLE_RATE = 44100;
    private final File file;
    private Thread thread;
    private volatile boolean recording;
    private volatile int volume;

    public MP3Recorder(File file) {
        this.file = file;
    }

    public void start() throws IOException {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        final FileOutputStream out = new FileOutputStream(file);
        final short[] buffer = new short[size / 2];
        audioRecord.startRecording();
        recording = true;
        thread = new Thread() {
            @Override
            public void run() {
                byte[] bytes = new byte[buffer.length * 2];
                try {
                    while (recording) {
                        int n = audioRecord.read(buffer, 0, buffer.length);
                        if (n < 0) {
                            break;
                        }
                        long sum = 0;
                        for (int i = 0; i < n; i++) {
                            sum += buffer[i] * buffer[i];
                            bytes[2 * i] = (byte) buffer[i];
                            bytes[2 * i + 1] = (byte) (buffer[i] >> 8);
                        }
                        if (n > 0) {
                            volume = (int) Math.sqrt(sum / n);
                            out.write(bytes, 0, 2 * n);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    audioRecord.stop();
                    audioRecord.release();
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }

    /** Ends the recording and waits until the file is written and closed. */
    public void stop() {
        recording = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
    }

    public int getVolume() {
        return volume;
    }
}
