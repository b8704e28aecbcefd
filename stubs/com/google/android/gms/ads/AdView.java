// Stand-in for the ad service (com.google.android.gms.ads), which is not rebuilt here: no network,
// every load succeeds, and showing an ad only logs it.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A banner drawn as a plain box with the word "Ad". */
public class AdView extends View {
    private final Paint text = new Paint();
    private AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        text.setColor(Color.WHITE);
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(24 * getResources().getDisplayMetrics().density);
    }

    /** The load succeeds on the main thread later, so a listener set after this call hears it. */
    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF546E7A);
        canvas.drawText("Ad", getWidth() / 2f, (getHeight() + text.getTextSize() * 0.7f) / 2, text);
    }
}
