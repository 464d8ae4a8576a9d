/*
 * Draws a horizontal time ruler on a TextureView and lets the user slide it by touch. When the
 * surface becomes available, the view insets a content rect by the border stroke, splits its width
 * into blockCount blocks and draws. Drags and flings reported by ScaleFlingHelper shift every tick
 * by scrollOffset, which stays within one block width and goes back to 0 when scrolling stops.
 * Each tick sits one block apart, and every fifth tick is long and labelled with its index as
 * minutes and seconds. No drawing happens until the surface has reported its size.
 */
package com.quareto.sociax.t4.android.record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;

public class ScaleView extends TextureView implements TextureView.SurfaceTextureListener,
                            ScaleFlingHelper.ScaleScrollListener{
    private Rect textBounds = new Rect();
    private float contentWidth;
    private RectF contentRect = new RectF();
    private Paint backgroundPaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint majorTickPaint = new Paint();
    private Paint majorTextPaint = new Paint();
    private Paint minorTickPaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * initPaints reads textSize, so it must be set before the paints are built.
     */
    private int textSize=20;
    /**
     * This stays 0 until onSurfaceTextureAvailable computes it from the surface width.
     */
    private int blockWidth;
    /**
     * Horizontal shift of all ticks, kept between -blockWidth and blockWidth by onScrolled.
     */
    private int scrollOffset = 0;
    private int blockCount = 30;
    private int maxNumber = 100;
    private int minNumber = -100;
    private int scaleNumber = 1;
    private NumberListener numberListener;

    interface NumberListener {}

    ScaleFlingHelper flingHelper;

    public ScaleView(Context context) {
        super(context);
        initView();
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScaleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        flingHelper = new ScaleFlingHelper(getContext(), this);
        setSurfaceTextureListener(this);
        initPaints();
    }

    private void initPaints() {
        borderPaint.setColor(0xFFFFDFBE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);

        backgroundPaint.setColor(0xFFFFFCED);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setStrokeWidth(2f);

        majorTickPaint.setColor(Color.rgb(4, 208, 138));//刻度线颜色
        majorTickPaint.setStyle(Paint.Style.FILL);
        majorTickPaint.setStrokeWidth(3);
        majorTickPaint.setTextSize(textSize);

        majorTextPaint.setColor(Color.rgb(255,0, 0));
        majorTextPaint.setStyle(Paint.Style.FILL);
        majorTextPaint.setStrokeWidth(3);
        majorTextPaint.setTextSize(textSize);

        minorTickPaint.setColor(Color.rgb(0, 128, 0));
        minorTickPaint.setStyle(Paint.Style.FILL);
        minorTickPaint.setStrokeWidth(3);
        minorTickPaint.setTextSize(textSize);


        textPaint.setColor(Color.rgb(0, 0, 0));
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(3);
        textPaint.setTextSize(textSize);
    }

    private void redraw() {
        // contentRect stays empty until the surface is available, so scroll calls made before then
        // draw nothing.
        if (!contentRect.isEmpty()) {
            Canvas canvas = lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.WHITE);
                drawBaseline(canvas);
                drawTicks(canvas);
            }
            unlockCanvasAndPost(canvas);
        }
    }

    private String formatTime(int num) {
        // For example, 125 gives minute "2", padded to "02", and 125 % 60 = 5, padded to "05", so
        // the result is "02:05"; minutes are not wrapped at 60, so 3600 gives "60:00".
        String minute = num / 60 + "";
        String ss;
        num = num % 60;
        if( num<10 ){
            ss = "0"+num;
        }else {
            ss = num+"";
        }
        if( minute.length()<2 ){
            minute = "0"+minute;
        }
        return minute+":"+ss;
    }

    private void drawTicks(Canvas canvas) {
        int i = 0;
        do {
            // Ticks start 30 px in, shifted by the drag's scrollOffset, and sit blockWidth apart;
            // i runs 0 to blockCount inclusive, which gives blockCount + 1 ticks.
            int l = i * blockWidth + 30 + scrollOffset;
            int number = i * scaleNumber;
            String label = formatTime(i);

            // Every fifth tick is long and labelled
            if (number % (this.scaleNumber * 5) == 0) {
                // Major ticks run from half height to the bottom, and minor ticks run from
                // two-thirds height to the bottom, so major ticks are longer.
                canvas.drawLine(l, canvas.getHeight() / 2, l, canvas.getHeight() - 1, majorTickPaint);
                // The bounds are measured with textPaint but the text is drawn with
                // majorTextPaint; both use the same textSize, so subtracting centerX centres the
                // label on the tick.
                textPaint.getTextBounds(label, 0, label.length(), textBounds);
                canvas.drawText(label, l - textBounds.centerX(), canvas.getHeight() / 2, majorTextPaint);
            } else {
                canvas.drawLine(l, canvas.getHeight() * 2 / 3, l, canvas.getHeight() - 1, minorTickPaint);
            }
            i++;
        } while (i <= blockCount);
    }

    private void drawBaseline(Canvas canvas) {
        // The baseline is drawn one pixel above the bottom of the content rect, across its full
        // width.
        canvas.drawLine(contentRect.left, contentRect.bottom - 1, contentRect.right, contentRect.bottom - 1, majorTickPaint);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // The rect is inset by the 2 px border stroke on each side. A 600 px wide surface gives
        // left 2 and right 598, a content width of 596, and a blockWidth of 596 / 30 = 19 after
        // int truncation.
        contentRect.set(borderPaint.getStrokeWidth(), borderPaint.getStrokeWidth(), width - borderPaint.getStrokeWidth(), height - borderPaint.getStrokeWidth());
        contentWidth = contentRect.width();
        blockWidth = (int) (contentWidth / blockCount);
        redraw();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        // Returning true tells the TextureView it may release the surface texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {

    }

    @Override
    public void onScrolled(int xOffset) {
        // With blockWidth 19, an offset of 15 plus 6 gives 21, which is over 19, so the offset
        // resets to 0; ticks never move more than one block away from where they rest.
        scrollOffset += xOffset;
        if (scrollOffset > blockWidth) {
            scrollOffset = 0;
        }
        if (scrollOffset < -blockWidth) {
            scrollOffset = 0;
        }
        redraw();
    }

    @Override
    public void onScrollStopped() {
        // A redraw is needed only if the ruler is actually shifted.
        if (scrollOffset != 0) {
            scrollOffset = 0;
            redraw();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // All touch handling goes to the fling helper, which reports drags and flings back through
        // onScrolled and onScrollStopped.
        return flingHelper.handleTouch(event);
    }

    // 设置监听
    public void setNumberListener(NumberListener l) {
        numberListener = l;
    }

    /**
     * The paints take the new size at once; the next redraw shows it.
     */
    public void setTextSize(int size){
        textSize = size;
        initPaints();
    }
    // 设置最大值
    public void setMaxNumber(int max) {
        maxNumber = max;
    }

    // 设置最小值
    public void setMinNumber(int min) {
        minNumber = min;
    }

    // 设置比例尺分值
    public void setScaleNumber(int scale) {
        // The value is used as a divisor in drawTicks, so 0 must not be passed.
        scaleNumber = scale;
    }

    public void setAllBlockNum(int num){
        // drawTicks uses the new count right away as its loop bound, but blockWidth is only
        // recomputed in onSurfaceTextureAvailable, so the tick spacing stays at the old value
        // until then.
        blockCount = num;
    }


}
