/*
 * Always draws a filled disc at 60% of half the smaller side. While running, it also draws a ring
 * that widens and fades over 20 frames, then starts again. Each onDraw advances the frame and
 * schedules the next redraw 50 ms later, so the animation lives on redraws alone until stop().
 */
package com.g4b.shiminrenzheng.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The shield animation shown while a certificate is being made: a disc with a ring that pulses
 * outwards, frame by frame, between start() and stop().
 */
public class MyFrameAnimView extends View {

    /**
     * One cycle takes 20 frames × 50 ms = 1 s.
     */
    private static final int FRAME_COUNT = 20;
    private static final long FRAME_DELAY = 50;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int frame;
    private boolean running;

    public MyFrameAnimView(Context context) {
        this(context, null);
    }

    public MyFrameAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        // Reset so the next start() begins at the disc edge.
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half of the smaller side, so the drawing fits a view that is not square.
        float radius = Math.min(cx, cy);
        paint.setStyle(Paint.Style.FILL);
        // Alpha is reset to opaque because the ring lowered it on the previous frame.
        paint.setAlpha(255);
        canvas.drawCircle(cx, cy, radius * 0.6f, paint);
        if (running) {
            // At frame 10, progress is 0.5, so the ring's alpha is 127 and its radius is 0.775 ×
            // radius.
            float progress = (float) frame / FRAME_COUNT;
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(radius * 0.08f);
            paint.setAlpha((int) (255 * (1 - progress)));
            canvas.drawCircle(cx, cy, radius * (0.6f + 0.35f * progress), paint);
            // Wraps 19 back to 0, so the ring restarts from the disc edge.
            frame = (frame + 1) % FRAME_COUNT;
            // stop() ends the loop: the redraw it already scheduled sees running as false and
            // schedules no further one.
            postInvalidateDelayed(FRAME_DELAY);
        }
    }
}
