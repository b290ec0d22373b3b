// Stand-in for the DoubleWaveView widget library (com.doublewave): a View that draws two sine
// waves drifting at different speeds. Its layout attributes are not read; it uses its defaults.
package com.doublewave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class DoubleWaveView extends View {

    private static final int COLOR_ONE = 0x80FFFFFF;
    private static final int COLOR_TWO = 0x4DFFFFFF;
    /** Phase step per frame, in radians. */
    private static final float SPEED_ONE = 0.06f;
    private static final float SPEED_TWO = 0.10f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phaseOne;
    private float phaseTwo = (float) Math.PI / 2;
    private boolean anim;

    public DoubleWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
        if (anim) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        drawWave(canvas, width, height, phaseOne, COLOR_ONE);
        drawWave(canvas, width, height, phaseTwo, COLOR_TWO);
        if (anim) {
            phaseOne += SPEED_ONE;
            phaseTwo += SPEED_TWO;
            postInvalidateOnAnimation();
        }
    }

    /** Fills the area under one wave whose middle line is half the view's height. */
    private void drawWave(Canvas canvas, int width, int height, float phase, int color) {
        float middle = height / 2f;
        float peak = height / 4f;
        double step = 2 * Math.PI / width;
        path.reset();
        path.moveTo(0, height);
        for (int x = 0; x <= width; x += 4) {
            path.lineTo(x, middle + peak * (float) Math.sin(x * step + phase));
        }
        path.lineTo(width, middle + peak * (float) Math.sin(width * step + phase));
        path.lineTo(width, height);
        path.close();
        paint.setColor(color);
        canvas.drawPath(path, paint);
    }
}
