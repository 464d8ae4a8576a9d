/*
 * Records audio in segments to temporary MP3 files through MP3Recorder, draws a live level
 * waveform with a time ruler on a SurfaceView, and joins the segments into one output file when
 * recording stops. start keeps the view and output path, sets up paints and opens the first
 * segment. Each segment posts message 0, which starts a 50 ms handler loop; each pass reads the
 * recorder's volume, turns it into a decibel level in amplitudes, and redraws through refreshWave
 * and drawWave. pause ends the loop and the current segment, resume opens a new segment, and stop
 * merges all segments and detaches from the view. start must come before pause, resume and stop,
 * because it creates the recorder and the segment list those methods use.
 */
package com.quareto.sociax.t4.android.record.recorder;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.czt.mp3recorder.MP3Recorder;
import com.quareto.sociax.t4.android.record.view.WaveSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WaveRecorder {
    /**
     * A new instance replaces this one for each segment, so it always refers to the latest
     * segment.
     */
    private MP3Recorder recorder;
    private SurfaceView surfaceView;
    private String outputPath;
    /**
     * Segment files in the order they were recorded; mergeFiles appends them in this order.
     */
    private List<File> tempFiles;
    private Handler.Callback callback;
    private SurfaceHolder.Callback redrawCallback;

    private ArrayList<Short> shortSamples = new ArrayList<Short>();

    public boolean recording = false;

    //录制状态
    public String status = "nostart";
    public int scale = 100;
    public int amplitudeScale = 1;
    /**
     * Cursor position saved when recording pauses.
     */
    int pausedOffset;
    public int segmentIndex = 0;
    /**
     * Pixels kept clear at the side of the view; it caps how many levels are kept and how far
     * right the cursor may go.
     */
    private int horizontalMargin = 30;

    private Paint primaryPaint;

    private Paint waveformPaint;

    private Paint tickPaint;

    private Paint accentPaint;

    private Paint backgroundPaint;

    /**
     * Bottom inset taken from the WaveSurfaceView in initPaints; the cursor's end circles use a
     * quarter of it as their radius.
     */
    private int lineOffset;
    Paint labelPaint = new Paint();

    Paint gridPaint = new Paint();
    /**
     * Message 0 re-posts itself every 50 ms and takes one level sample each time. pause, stop and
     * abort remove message 0 to end the loop.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                refreshHandler.sendEmptyMessageDelayed(0, 50);
                onAudioData(null, 0, 0, 0);
            }
        }
    };
    /**
     * X of the cursor line; it follows the newest level and is reset to 0 by stop and abort.
     */
    int cursorX = 0;
    /**
     * One decibel level per loop pass; refreshWave removes the oldest entries once they exceed the
     * drawable width.
     */
    private List<Float> amplitudes = new ArrayList<Float>();
    private Paint borderPaint = new Paint();
    private RectF bounds = new RectF();
    private float drawWidth;
    private int tickCount;
    /**
     * With a step of 1, every fifth tick (index 0, 5, 10, ...) gets a long mark and a label.
     */
    private int tickStep = 1;
    private Rect textBounds = new Rect();

    public WaveRecorder() {

    }

    /**
     * surfaceView must be set before initPaints, which reads the line offset from it. An
     * IOException from the recorder is only printed, and recording and status stay set.
     */
    public void start(String output, SurfaceView surfaceView,
                      Handler.Callback callback) {
        this.recording = true;
        this.status = "start";
        this.surfaceView = surfaceView;
        tempFiles = new ArrayList<File>();
        outputPath = output;
        this.callback = callback;
        this.initPaints();
        try {
            this.startSegment();
            this.recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * nextTempPath returns temp0.mp3 the first time, then temp1.mp3, and so on. A leftover file
     * with the same name is deleted so the segment starts empty. Message 0 is posted after 300 ms
     * to start the level loop for this segment.
     */
    public void startSegment() {
        File f = new File(this.nextTempPath());
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        if (f.exists()) {
            f.delete();
        }
        this.tempFiles.add(f);
        this.recorder = new MP3Recorder(f);
        this.refreshHandler.sendEmptyMessageDelayed(0, 300);
    }

    /**
     * The view passed to start must be a WaveSurfaceView, or the cast below throws
     * ClassCastException.
     */
    public void initPaints() {
        this.accentPaint = new Paint();
        this.accentPaint.setColor(Color.rgb(4, 208, 138));
        this.primaryPaint = new Paint();
        this.primaryPaint.setColor(Color.rgb(39, 199, 175));
        this.primaryPaint.setStrokeWidth(1);
        this.primaryPaint.setAntiAlias(true);
        this.primaryPaint.setFilterBitmap(true);
        this.primaryPaint.setStyle(Paint.Style.FILL);
        this.tickPaint = new Paint();

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.rgb(245, 245, 245));
        tickPaint.setColor(Color.rgb(169, 169, 169));
        gridPaint.setColor(Color.rgb(210, 210, 210));
        //刻度字体颜色
        labelPaint.setColor(Color.rgb(102, 102, 102));
        labelPaint.setTextSize(16);
        this.waveformPaint = new Paint();
        this.waveformPaint.setColor(Color.rgb(39, 199, 175));
        this.waveformPaint.setStrokeWidth(1);
        this.waveformPaint.setAntiAlias(true);
        this.waveformPaint.setFilterBitmap(true);
        this.waveformPaint.setStyle(Paint.Style.FILL);
        this.lineOffset = ((WaveSurfaceView) this.surfaceView).getLine_off();
    }

    /**
     * recording stays true, so resume can continue on the same waveform. Stopping the recorder
     * closes this segment's file, and removing message 0 stops new levels from being added while
     * paused.
     */
    public void pause() {
        Log.e("test", "pause");
        this.recording = true;
        this.status = "pause";
        this.recorder.stop();
        this.pausedOffset = this.cursorX;
        this.refreshHandler.removeMessages(0);
    }

    /**
     * A fresh segment file is opened and amplitudes are kept, so the waveform continues where it
     * paused.
     */
    public void resume() {
        Log.e("test", "continue");
        this.recording = true;
        this.status = "continue";
        try {
            this.startSegment();
            this.recorder.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The recorder is stopped before merging so the last segment is complete on disk. The redraw
     * callback is removed and the view reference cleared, so later surface events no longer draw.
     */
    public void stop() {
        Log.e("test", "stop");

        this.recording = false;
        this.cursorX = 0;
        this.status = "stop";
        this.recorder.stop();

        this.refreshHandler.removeMessages(0);

        try {
            this.mergeFiles(new File(this.outputPath), this.tempFiles);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.surfaceView.getHolder().removeCallback(this.redrawCallback);
        this.surfaceView = null;
    }

    /**
     * Copies each segment byte for byte into output in list order and deletes each segment after
     * it has been copied. Any old output file is removed first, so the result holds only this
     * recording's segments.
     */
    public void mergeFiles(File output, List<File> tempFiles)
            throws IOException {
        if (output.exists()) {
            output.delete();
        }
        if (!output.getParentFile().exists()) {
            output.getParentFile().mkdirs();
        }
        FileOutputStream fos = new FileOutputStream(output);
        FileInputStream fis;
        for (int i = 0; i < tempFiles.size(); i++) {
            fis = new FileInputStream(tempFiles.get(i));
            byte[] buf = new byte[1024];
            int len;
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
            fis.close();
            tempFiles.get(i).delete();
        }
        fos.close();
    }

    /**
     * Unlike stop, nothing is merged and no segment file is deleted. The null check lets this run
     * before start has created a recorder.
     */
    public void abort() {
        this.recording = false;
        this.cursorX = 0;
        this.status = "stop";
        if (this.recorder != null) {
            this.recorder.stop();
        }
        this.refreshHandler.removeMessages(0);
    }

    /**
     * The arguments are ignored; the level comes from the recorder's volume. 10·log10(v²) equals
     * 20·log10(v); for example, volume 100 gives log10(10000)·10 = 40. Volume 0 gives negative
     * infinity, which drawWave clamps to 0.
     */
    public void onAudioData(byte[] data, int trackId, int timeStamp, int flags) {
        if (this.recording && this.recorder != null) {
            float amp = (float) (Math.log10(Math.pow(this.recorder.getVolume(), 2)) * 10);
            this.amplitudes.add(amp);

            this.refreshWave();
        }
    }

    private long lastRefreshTime;
    private int refreshIntervalMs = 300;
    private float pixelsPerSample = 1;

    /**
     * Draws at most once per 300 ms, so with the 50 ms loop about every sixth level triggers a
     * redraw. For example, with width 720, margin 30 and 1 pixel per level, at most (720 − 60) / 1
     * = 660 levels are kept.
     */
    protected void refreshWave() {
        if (new Date().getTime() - this.lastRefreshTime >= this.refreshIntervalMs) {
            ArrayList<Short> listSamples;

            synchronized (amplitudes) {
                while (this.amplitudes.size() > (this.surfaceView.getWidth() - 2 * this.horizontalMargin)
                        / this.pixelsPerSample) {
                    this.amplitudes.remove(0);
                }

                // The copy is made under the same lock as the trim, so drawWave gets a list that
                // no other code changes while it is drawn.
                listSamples = (ArrayList<Short>) shortSamples.clone();
            }
            if (this.status == "start" || this.status == "continue") {
                drawWave(listSamples, this.surfaceView.getHeight() / 2);
            }
            this.lastRefreshTime = new Date().getTime();
        }
    }


    /**
     * Little-endian split: 0x1234 gives {0x34, 0x12}, and −1 gives {0xFF, 0xFF}.
     */
    public byte[] shortToBytes(short number) {
        int temp = number;
        byte[] b = new byte[2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) (temp & 0xff);// 将最低位保存在最低位
            temp = temp >> 8; // 向右移8位
        }
        return b;
    }

    void drawWave(final ArrayList<Short> samples, int baseline) {
        if (!this.recording) {
            return;
        }
        this.amplitudeScale = Short.MAX_VALUE / (this.surfaceView.getHeight() - this.lineOffset - WaveSurfaceView.timeBarHeight);

        // rebuild each sample from its low and high byte
        for (int i = 0; i < samples.size(); i++) {
            byte[] bytes = shortToBytes(samples.get(i));
            int high = bytes[1] << 8;
            samples.set(i, (short) (bytes[0] | high));
        }


        // lockCanvas returns null while the surface is not ready; in that case nothing is drawn
        // and no redraw callback is registered.
        Canvas c = this.surfaceView.getHolder().lockCanvas(new Rect(0,0,surfaceView.getWidth(),surfaceView.getHeight()));

        if (c != null) {


            c.drawARGB(255, 255, 255, 255);
            // The newest level sits at tickWidth + count·pixelsPerSample. With width 720 and
            // margin 30, a computed 700 leaves only 20 pixels, so the cursor is held at 690.
            this.cursorX = WaveSurfaceView.tickWidth + (int) (this.amplitudes.size() * this.pixelsPerSample);


            if (surfaceView.getWidth() - cursorX <= this.horizontalMargin) {
                this.cursorX = surfaceView.getWidth() - this.horizontalMargin;
            }
    
            int surfaceBottom = this.surfaceView.getHeight() - this.lineOffset;


            borderPaint.setColor(0xFFFFDFBE);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(2);
            // The rectangle is inset by the stroke width of 2 on each side and ends at the bottom
            // inset.
            bounds.set(borderPaint.getStrokeWidth(), borderPaint.getStrokeWidth(),
                    surfaceView.getWidth() - borderPaint.getStrokeWidth(),
                    surfaceBottom - borderPaint.getStrokeWidth());
    
            drawWidth = bounds.width();
            //background
            RectF backgroundBounds =
                    new RectF(0, WaveSurfaceView.timeBarHeight, drawWidth, this.surfaceView.getHeight());
            c.drawRoundRect(backgroundBounds, 0, 0, backgroundPaint);

            // Circles mark the top and bottom ends of the cursor line.
            c.drawCircle(cursorX, lineOffset / 4 + WaveSurfaceView.timeBarHeight, lineOffset / 4, accentPaint);

            c.drawCircle(cursorX, this.surfaceView.getHeight() - lineOffset / 4, lineOffset / 4, accentPaint);

            //cursor
            c.drawLine(cursorX, WaveSurfaceView.timeBarHeight,
                    cursorX, this.surfaceView.getHeight(),
                    accentPaint);


            //timeline
            tickCount = (int) (drawWidth / WaveSurfaceView.tickWidth);
            // The loop below always draws tickCount + 1 ticks, with tick i at (i + 1)·tickWidth;
            // tick 0 sits where the first level is drawn.
            c.drawLine(bounds.left, WaveSurfaceView.timeBarHeight - 1, bounds.right,
                    WaveSurfaceView.timeBarHeight - 1, gridPaint);

            int tickX, tickTop;
            int tickIndex = 0;
            do {
                tickX = (tickIndex + 1) * WaveSurfaceView.tickWidth;
                final int index = tickIndex * tickStep;
                // Each tick index is formatted as that many seconds.
                String timeStr = formatTime(tickIndex);
                // Every fifth tick runs from half the ruler height and gets a label. The others
                // run only from four fifths of the ruler height.
                if (index % (tickStep * 5) == 0) {
                    tickTop = WaveSurfaceView.timeBarHeight / 2;
                    c.drawLine(tickX, tickTop, tickX, WaveSurfaceView.timeBarHeight - 1, accentPaint);
                    labelPaint.getTextBounds(timeStr, 0, timeStr.length(), textBounds);


                    // Subtracting the text bounds' centre x places the label centred over its
                    // tick.
                    c.drawText(timeStr, tickX - textBounds.centerX(),
                            WaveSurfaceView.timeBarHeight / 2, labelPaint);
                } else {
                    tickTop = WaveSurfaceView.timeBarHeight * 4 / 5;
                    c.drawLine(tickX, tickTop, tickX, WaveSurfaceView.timeBarHeight - 1, accentPaint);
                }

                tickIndex += 1;
            } while (tickIndex <= tickCount);


            float y = 0;
            int length = this.amplitudes.size();
            for (int t = 0; t < length; t++) {
                // Levels at or below 35 dB draw as zero. Above that, each dB adds 2 pixels on both
                // sides of the centre; for example, 60 dB gives 25 → 50, a 100-pixel line centred
                // on the baseline, shifted down by half the ruler height.
                float amplitude = amplitudes.get(t) - 35;
                if (amplitude < 0) amplitude = 0;
                y = amplitude / 100 * (200) + baseline;
                // Level t is drawn at tickWidth + t·pixelsPerSample, the same formula as the
                // cursor before it is clamped.
                float x = t * this.pixelsPerSample;
                c.drawLine(x + WaveSurfaceView.tickWidth, y + WaveSurfaceView.timeBarHeight / 2, x + WaveSurfaceView.tickWidth, this.surfaceView.getHeight() - y + WaveSurfaceView.timeBarHeight / 2,
                        this.waveformPaint);
            }
    
            if (c != null) {
                this.surfaceView.getHolder().unlockCanvasAndPost(c);
            }
            // When the surface is created, the samples captured by the latest call are redrawn; the
            // callback of the call before is removed, so one stays added until stop removes it.
            this.surfaceView.getHolder().removeCallback(this.redrawCallback);
            this.redrawCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder surfaceHolder) {
                    Log.e(" SurfaceHolder.Callback", "surfaceCreated()");
                    drawWave(samples, surfaceView.getHeight() / 2);
    
                }
    
                @Override
                public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    
                }
    
                @Override
                public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                    Log.e(" SurfaceHolder.Callback", "surfaceDestroyed");
                }
            };
            // Only the callback from the latest draw stays registered; stop removes it.
            this.surfaceView.getHolder().addCallback(this.redrawCallback);
        }
    }





    /**
     * mm:ss. For example, 5 gives "00:05" and 65 gives "01:05".
     */
    private String formatTime(int time) {
        int minutes = time / 60;
        int seconds = time % 60;
        if (minutes < 10) {
            return seconds < 10 ? "0" + minutes + ":" + "0" + seconds : "0" + minutes
                    + ":" + seconds;
        } else {
            return seconds < 10 ? minutes + ":" + "0" + seconds : minutes
                    + ":" + seconds;
        }
    }

    /**
     * Advances the counter before building the name, so with the initial −1 the first call yields
     * temp0.mp3.
     */
    public String nextTempPath() {
        this.fileCounter++;
        return Environment.getExternalStorageDirectory() + "/phone_chain"
                + "/temp_audio/" + "temp" + this.fileCounter + ".mp3";
    }

    /**
     * Names use minute resolution (yyyyMMddHHmm), so two calls within the same minute return the
     * same path.
     */
    public String finalOutputPath() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        return Environment.getExternalStorageDirectory() + "/phone_chain"
                + "/audio/"
                + sdf.format(Long.valueOf(System.currentTimeMillis()))
                + ".mp3";
    }

    private int fileCounter = -1;

}
