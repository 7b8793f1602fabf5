/*
 * Draws an arc that grows clockwise from the top over duration milliseconds after start, redrawing
 * itself every 100 ms until the ring is full. Nothing is drawn before start, or when the duration
 * is 0 or less.
 */
package com.to.tosdk.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise over the time given to start.
 */
public class CircleProgressView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();
    public long startTime;
    public long duration;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(0xFFFF6600);
    }

    public void start(long durationMillis) {
        duration = durationMillis;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (duration <= 0) {
            return;
        }
        // Progress comes from the uptime since start, capped at 1. For example, 1500 ms into 3000
        // ms gives 0.5, which is a half ring of 180 degrees.
        float done = Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration);
        // The bounds are inset by half of the 6 px stroke, so the ring stays inside the view's
        // edges.
        bounds.set(3, 3, getWidth() - 3, getHeight() - 3);
        canvas.drawArc(bounds, -90, 360 * done, false, paint);
        if (done < 1) {
            postInvalidateDelayed(100);
        }
    }
}
