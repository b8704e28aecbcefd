// Stand-in for the spinner library's Wave (com.github.ybq.android.spinkit), which no registry here
// serves: a row of vertical bars in one colour.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class Wave extends Drawable {
    private static final int BARS = 5;
    private final Paint paint = new Paint();

    public void setColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    /**
     * Paints five still bars with no animation, unlike SpinKit's Wave, which animates the height
     * of its bars.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float bar = bounds.width() / (2f * BARS - 1);
        for (int i = 0; i < BARS; i++) {
            float left = bounds.left + 2 * i * bar;
            canvas.drawRect(left, bounds.top, left + bar, bounds.bottom, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
