/*
 * Draws a progress ring. A translucent full circle is the track, and a coloured arc over it sweeps
 * clockwise from the top by 360 degrees times the progress. setProgress stores the value and calls
 * invalidate, so the ring is redrawn.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A download ring: a faint full circle with an arc over it for the progress (0 to 1). */
public class CircularProgressView extends View {
    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The stroke is 3 dp converted to pixels, so a screen with density 2 gets a 6 px stroke.
        // Both paints share it.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(stroke);
        track.setColor(0x55FFFFFF);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(stroke);
        arc.setColor(0xFFFF4081);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on the oval's edge, so insetting the bounds by half its width keeps
        // the whole ring inside the view. A 6 px stroke gives a 3 px inset.
        float inset = track.getStrokeWidth() / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(bounds, track);
        // A start angle of -90 degrees is twelve o'clock; a progress of 0.25 sweeps 90 degrees, to
        // three o'clock.
        canvas.drawArc(bounds, -90, 360 * progress, false, arc);
    }
}
