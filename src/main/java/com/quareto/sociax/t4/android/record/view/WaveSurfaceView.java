/*
 * Draws a static recording timeline on a SurfaceView: once the surface exists, a background thread
 * locks the canvas and paints it white. It then draws a grey area below the time bar, a green
 * vertical cursor line with a dot at each end, and a row of ticks every tickWidth pixels. Every
 * fifth tick is a tall mark labeled with its index as mm:ss. The lineOff value, set through
 * setLine_off, sizes the dots and raises the bottom of the tick area, so it should be set before
 * the surface is created.
 */
package com.quareto.sociax.t4.android.record.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class WaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	public static int timeBarHeight = 90;
	public static int tickWidth = 30;
	private Paint gridPaint = new Paint();
	private RectF contentRect = new RectF();
	private int scaleStep = 1;
	private int sectionSize = 30;
	private float sectionWidth;
	private int sectionCount;
	private Rect textBounds = new Rect();
	private int lineOff;

	private SurfaceHolder holder = null;

	public WaveSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// get the holder and set this class as the callback, so we can get
		// notified about
		// creation, closing and changes of the surface
		holder = this.getHolder();
		holder.addCallback(this);

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder2, int arg1, int arg2,
			int arg3) {
	}

	public int getLine_off() {
		return lineOff;
	}

	/**
	 * Only read when the drawing thread runs, so a later change has no effect until drawTimeScale
	 * is called again.
	 */
	public void setLine_off(int line_off) {
		this.lineOff = line_off;
	}

	/**
	 * Drawing is triggered only here; surfaceChanged is empty, so a resize does not redraw.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("surfaceCreated", "");
		drawTimeScale(this);
	}

	/**
	 * 绘制时间轴
	 * 
	 * @param surfaceView
	 */
	public void drawTimeScale(final SurfaceView surfaceView) {
		Log.i("initSurfaceView", "");
		Thread init = new Thread() {
			@Override
			public void run() {
				Log.i("initSurfaceView", " -- Thread 开始 ");
				Canvas canvas = surfaceView.getHolder().lockCanvas(
						new Rect(0, 0, surfaceView.getWidth(), surfaceView
								.getHeight()));// 关键:获取画布
				if (canvas != null) {
					canvas.drawARGB(255, 255, 255, 255);// 清屏白色
					// With the default lineOff of 0 this equals the view height and both dots get
					// radius 0.
					int sliderTop = surfaceView.getHeight() - lineOff;
					Paint paint = new Paint();
					Paint lineTopP = new Paint();

					Paint linePaint = new Paint();
					Paint textPaint = new Paint();
					Paint tickPaint = new Paint();
					Paint backgroundPaint = new Paint();
					tickPaint.setColor(Color.rgb(210, 210, 210));// 分隔线颜色
					textPaint.setColor(Color.rgb(102, 102, 102));// 刻度文本颜色
					textPaint.setTextSize(16);

					linePaint.setColor(Color.rgb(4, 208, 138));// 刻度线颜色
					backgroundPaint.setColor(Color.rgb(245, 245, 245));

					// 设置画笔为无锯齿
					linePaint.setAntiAlias(true);

					// 录音控件背景
					RectF rectF = new RectF(0, timeBarHeight, getMeasuredWidth(),
							surfaceView.getHeight());
					canvas.drawRoundRect(rectF, 0, 0, backgroundPaint);// 绘制背景矩形

					// The radius and the center offset are both lineOff / 4, so this dot touches
					// the time bar's lower edge; for lineOff 40 the radius is 10 and the center is
					// at y 100.
					canvas.drawCircle(tickWidth, lineOff / 4 + timeBarHeight,
							lineOff / 4, linePaint);// 实心圆
					canvas.drawCircle(tickWidth,
							surfaceView.getHeight() - lineOff / 4, lineOff / 4,
							linePaint);// 实心圆

					canvas.drawLine(tickWidth, timeBarHeight, tickWidth,
							surfaceView.getHeight(), linePaint);
					canvas.drawLine(tickWidth, timeBarHeight, tickWidth,
							surfaceView.getHeight(), linePaint);

					// Paint color
					paint.setColor(Color.rgb(169, 169, 169));// 灰色
					lineTopP.setColor(Color.rgb(0, 128, 0)); // 绿色
					gridPaint.setColor(-8258);
					gridPaint.setStyle(Paint.Style.STROKE);
					gridPaint.setStrokeWidth(2F);

					// Insetting by the 2px stroke makes sectionCount the number of 30px sections
					// that fit; a 602px-wide view gives width 598 and sectionCount 19.
					contentRect.set(gridPaint.getStrokeWidth(), gridPaint
							.getStrokeWidth(), surfaceView.getWidth()
							- gridPaint.getStrokeWidth(), sliderTop
							- gridPaint.getStrokeWidth());
					sectionWidth = contentRect.width();
					sectionCount = (int) (sectionWidth / sectionSize);

					canvas.drawLine(contentRect.left + 0, timeBarHeight - 1,
							contentRect.right - 0, timeBarHeight - 1, tickPaint);

					String label = "";

					int startX = 0;
					int tickNumber = 0;
					// Draw clock ticks
					int i = 0;

					// The loop runs for i from 0 through sectionCount inclusive, so it draws
					// sectionCount + 1 ticks; in the example above that is 20 ticks, the last at x
					// = 600.
					do {
						startX = tickWidth * (i + 1);
						tickNumber = i * scaleStep;
						// Draw metric
						label = formatTime(i);

						// With scaleStep 1 this is true for i = 0, 5, 10 and so on; subtracting
						// textBounds.centerX() centers the label on the mark.
						if ((tickNumber) % (scaleStep * 5) == 0) {
							// Draw big mark
							canvas.drawLine(startX, (timeBarHeight / 2),
									startX, (timeBarHeight - 1), linePaint);

							// Checking the width of the text we will draw to
							// make sure
							// to center it
							textPaint.getTextBounds(label, 0, label.length(),
									textBounds);
							canvas.drawText(label, startX
									- (textBounds.centerX()), timeBarHeight / 2,
									textPaint);

							// Draw small mark
						} else {
							// A small mark covers only the lowest fifth of the bar: y 72 to 89
							// when timeBarHeight is 90.
							canvas.drawLine(startX, timeBarHeight * 4 / 5,
									startX, (timeBarHeight - 1), linePaint);
						}

						i++;
					} while (!(i > sectionCount));

					// Posting happens only inside the non-null branch, because a canvas was never
					// locked if lockCanvas returned null.
					surfaceView.getHolder().unlockCanvasAndPost(canvas);// 解锁画布，提交画好的图像
				}
			}
		};
		init.start();
	}

	/**
	 * 格式化显示时间，以秒为单位
	 * 
	 * @param timeSec
	 * @return
	 */
	private String formatTime(int timeSec) {
		// For example, 75 gives "01:15" and 600 gives "10:00"; minutes are zero-padded only below
		// 10 and are never capped.
		int minute = 0;
		int second = 0;

		// 格式化时间显示
		minute = timeSec / 60;
		second = timeSec % 60;

		String label = "";

		if (minute < 10) {// 分钟小于10
			if (second < 10) {
				label = "0" + minute + ":0" + second;
			} else {
				label = "0" + minute + ":" + second;
			}
		} else {
			if (second < 10) {
				label = minute + ":0" + second;
			} else {
				label = minute + ":" + second;
			}
		}

		return label;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
