/*
 * Turns horizontal touch movement into pixel offsets for a ScaleScrollListener. handleTouch
 * reports drag steps directly on MOVE and a stop on UP, and it passes every event to a
 * GestureDetector. When the detector sees a fling, it starts a Scroller, and a Handler steps the
 * scroller one message at a time, reporting each offset until the fling ends with a stop. lastX is
 * shared by both paths: it holds the last touch x during a drag and the last scroller x during a
 * fling, and it is reset on each DOWN and each fling.
 */
package com.quareto.sociax.t4.android.record;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

public class ScaleFlingHelper {

    // 滑动
    private Scroller scroller;
    private Context context;

    private GestureDetector gestureDetector;
    private ScaleScrollListener scrollListener;
    /**
     * Last x position used to turn absolute positions into per-step offsets, for both touch drags
     * and fling steps.
     */
    private int lastX;
    private final int flingStep = 1;

    public ScaleFlingHelper(Context c, ScaleScrollListener l) {
        context = c;
        scrollListener = l;
        setupGestures();
    }

    public interface ScaleScrollListener {
        void onScrolled(int xOffset);
        void onScrollStopped();
    }

    // Steps the fling animation and reports each offset
    private Handler scrollHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // computeScrollOffset moves the scroller to the current time and returns false once
            // the fling is over.
            boolean scrolling = scroller.computeScrollOffset();
            int currX = scroller.getCurrX();
            System.out.println("velocityX = " + currX);
            // Because the fling runs on negated velocity, a rightward fling makes x fall and the
            // offset positive, which matches the sign of a rightward drag.
            final int offsetX = lastX - currX;
            if (scrollListener != null) {
                scrollListener.onScrolled(offsetX);
            }
            lastX = currX;
            if (scrolling) {
                // Each step posts the next one straight away with what 1, so the fling runs until
                // the scroller finishes; removeMessages(1) in handleTouch breaks this chain.
                scrollHandler.sendEmptyMessage(1);
            } else {
                scrollListener.onScrollStopped();
            }
        }
    };

    private void setupGestures() {
        gestureDetector = new GestureDetector(context, gestureListener);
        // Long press is turned off, so holding a finger still never fires a long-press callback.
        gestureDetector.setIsLongpressEnabled(false);
        scroller = new Scroller(context);
    }


    // 滑动监听
    private GestureDetector.SimpleOnGestureListener gestureListener =
            new GestureDetector.SimpleOnGestureListener() {

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                        float distanceY) {
                    // Drags are reported by handleTouch itself, so this callback only consumes the
                    // gesture.
                    return true;
                }

                @Override   //手指快速左右滑动
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                       float velocityY) {
                    // The fling starts at x 0, so lastX must start at 0 for the first offset to be
                    // correct.
                    lastX = 0;
                    // The x bounds of minus and plus Integer.MAX_VALUE leave the fling unbounded
                    // sideways, and the y range 0 to 0 keeps it horizontal.
                    scroller.fling(0, 0, (int) -velocityX, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE,
                            0, 0);
                    scrollHandler.sendEmptyMessage(1);
                    return true;
                }

            };


    public boolean handleTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // This stops a running fling and drops its pending step, so the drag goes on from the
            // touch point; the stop is reported on UP.
            scroller.forceFinished(true);  //立即结束滑动
            scrollHandler.removeMessages(1);
            lastX = (int) event.getX();    //点击的位置
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // For example, with lastX 100 and an event at 112.7, the offset is 12 and lastX
            // becomes 112, so the fractions are dropped at each step.
            int offset = (int) (event.getX() - lastX);
            if (offset != 0) {

                scrollListener.onScrolled(offset);
                lastX = (int) event.getX();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The stop is reported before the detector sees this UP event, so a fling that starts
            // on the same UP begins after the stop.
            scrollListener.onScrollStopped();
        }
        gestureDetector.onTouchEvent(event);
        // Every event is consumed, so the view keeps getting the whole gesture.
        return true;
    }

}
