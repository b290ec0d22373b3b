/*
 * While running, draws a 270° arc inset by its stroke width and turns its start by 30° per frame,
 * redrawing itself every 80 ms. When stopped it draws nothing.
 */
package com.g4b.shiminrenzheng.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loading animation shown while a certificate is being made: an arc that turns, frame by
 * frame, between start() and stop().
 */
public class MyFrameAnimView2 extends View {

    /**
     * 12 frames × 30° make a full turn in 12 × 80 ms = 960 ms.
     */
    private static final int FRAME_COUNT = 12;
    private static final long FRAME_DELAY = 80;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int frame;
    private boolean running;

    public MyFrameAnimView2(Context context) {
        this(context, null);
    }

    public MyFrameAnimView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        paint.setStyle(Paint.Style.STROKE);
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        frame = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When stopped, onDraw returns before scheduling another redraw, which ends the loop.
        if (!running) {
            return;
        }
        // The stroke is 10% of the smaller side: a 200×200 view gets a 20 px stroke and an oval
        // spanning 20 to 180, so the whole stroke stays inside the view.
        float stroke = Math.min(getWidth(), getHeight()) * 0.1f;
        paint.setStrokeWidth(stroke);
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // At frame 3 the arc starts at 360 × 3 / 12 = 90°; the sweep stays at 270°, leaving a 90°
        // gap.
        canvas.drawArc(oval, 360f * frame / FRAME_COUNT, 270f, false, paint);
        frame = (frame + 1) % FRAME_COUNT;
        postInvalidateDelayed(FRAME_DELAY);
    }
}
