package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.editor.audio.ProgressListener;
import app.editor.timeline.MusicClipLayoutTask;

import com.bradalio.newvideo.creator.R;

/**
 * The range within a song, between two handles that the user drags. leftRatio and rightRatio are
 * the range's ends as parts of the song; the handles sit on either side of the range, so the
 * ratios map onto the width less both handles. Each change goes to the clip listener.
 */
public class MusicClipView extends View {

    public float leftRatio;
    public float rightRatio = 1f;
    private int handleWidth;
    private final float handleScale = 0.3f;
    private int leftX;
    private int rightX;
    private ProgressListener clipListener;
    private final Runnable layoutTask = new MusicClipLayoutTask(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The handle being dragged: 0 none, 1 left, 2 right. */
    private int dragging;

    public MusicClipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the range [left, right] (parts of the song) and reports its changes to the listener. */
    public void setRange(float left, float right, ProgressListener listener) {
        leftRatio = left;
        rightRatio = right;
        clipListener = listener;
        removeCallbacks(layoutTask);
        post(layoutTask);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        removeCallbacks(layoutTask);
        post(layoutTask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        paint.setColor(ContextCompat.getColor(getContext(), R.color.music_clip_wave));
        // A plain wave pattern: bars of repeating heights along the song.
        int step = Math.max(1, h / 8);
        for (int x = 0, i = 0; x < getWidth(); x += step, i++) {
            float bar = h * (0.3f + 0.6f * ((i * 7) % 5) / 4f);
            boolean inRange = x >= leftX + handleWidth && x < rightX;
            paint.setAlpha(inRange ? 255 : 90);
            canvas.drawRect(x, (h - bar) / 2, x + step * 0.6f, (h + bar) / 2, paint);
        }
        paint.setColor(ContextCompat.getColor(getContext(), R.color.music_clip_range));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(leftX + handleWidth, 2, rightX, h - 2, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.music_clip_handle));
        canvas.drawRect(leftX, 0, leftX + handleWidth, h, paint);
        canvas.drawRect(rightX, 0, rightX + handleWidth, h, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer handle, if the touch is within a handle's width of it.
                int toLeft = Math.abs(x - (leftX + handleWidth / 2));
                int toRight = Math.abs(x - (rightX + handleWidth / 2));
                dragging = Math.min(toLeft, toRight) > handleWidth * 2 ? 0 : toLeft <= toRight ? 1 : 2;
                return dragging != 0;
            case MotionEvent.ACTION_MOVE:
                int src = getWidth() - handleWidth * 2;
                if (dragging == 0 || src <= 0) {
                    return false;
                }
                if (dragging == 1) {
                    leftX = Math.max(0, Math.min(x - handleWidth / 2, rightX - handleWidth - 1));
                } else {
                    rightX = Math.min(getWidth() - handleWidth, Math.max(x - handleWidth / 2, leftX + handleWidth + 1));
                }
                leftRatio = leftX / (float) src;
                rightRatio = (rightX - handleWidth) / (float) src;
                invalidate();
                if (clipListener != null) {
                    clipListener.onRangeChanged(leftRatio, rightRatio);
                }
                return true;
            default:
                dragging = 0;
                return true;
        }
    }

    public static void setHandleWidth(MusicClipView v, int width) {
        v.handleWidth = width;
    }

    public static int getHandleWidth(MusicClipView v) {
        return v.handleWidth;
    }

    public static float getHandleScale(MusicClipView v) {
        return v.handleScale;
    }

    public static void setLeftX(MusicClipView v, int x) {
        v.leftX = x;
    }

    public static int getLeftX(MusicClipView v) {
        return v.leftX;
    }

    public static void setRightX(MusicClipView v, int x) {
        v.rightX = x;
    }

    public static int getRightX(MusicClipView v) {
        return v.rightX;
    }

    public static ProgressListener getClipListener(MusicClipView v) {
        return v.clipListener;
    }

    public static Runnable getLayoutTask(MusicClipView v) {
        return v.layoutTask;
    }
}
