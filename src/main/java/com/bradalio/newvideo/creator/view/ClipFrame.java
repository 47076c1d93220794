package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bradalio.newvideo.creator.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import app.editor.glide.FrameModel;
import app.editor.media.TimeRange;

/**
 * The trim panel's row of the clip's frames with two handles: in mode 0 the part between them is
 * kept, in mode 1 it is cut out; in mode 2 the start handle alone marks the split point. Positions
 * are ratios 0..1 of the clip as it is now (startTime to endTime).
 */
public class ClipFrame extends View {

    /** Told when the user lets go of a handle. */
    public interface Listener {
        void onRangeChanged(float start, float end);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int handleWidth;
    private final int dimColor, cutColor, handleColor, emptyColor;
    private Bitmap[] thumbs = new Bitmap[0];
    private TimeRange clip;
    private Listener listener;
    private int mode;
    private float start = 0f, end = 1f;
    /** The handle being dragged: 0 none, 1 start, 2 end. */
    private int dragging;

    public ClipFrame(Context context) {
        this(context, null);
    }

    public ClipFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = getResources().getDimensionPixelSize(R.dimen.clip_handle_width);
        dimColor = ContextCompat.getColor(context, R.color.clip_dim);
        cutColor = ContextCompat.getColor(context, R.color.clip_cut);
        handleColor = ContextCompat.getColor(context, R.color.clip_handle);
        emptyColor = ContextCompat.getColor(context, R.color.clip_thumb_empty);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The clip whose frames the row shows. */
    public void setMedia(TimeRange clip) {
        this.clip = clip;
        loadThumbs();
    }

    /** 0 keep the range between the handles, 1 cut it out, 2 split at one point. */
    public void setClipMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** Places the handles; in split mode only start counts. */
    public void setRange(float start, float end) {
        this.start = start;
        this.end = end;
        invalidate();
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadThumbs();
    }

    /** One square frame per row height, taken evenly over the clip, decoded by Glide off the main thread. */
    private void loadThumbs() {
        int w = trackWidth(), h = getHeight();
        if (clip == null || w <= 0 || h <= 0) {
            return;
        }
        thumbs = new Bitmap[(w + h - 1) / h];
        long length = clip.getDuration();
        for (int i = 0; i < thumbs.length; i++) {
            final int index = i;
            long ms = clip.startTime + length * (2 * i + 1) / (2 * thumbs.length);
            Glide.with(this).asBitmap().load(new FrameModel(clip.path, ms))
                    .apply(RequestOptions.overrideOf(h).centerCrop())
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> t) {
                            if (index < thumbs.length) {
                                thumbs[index] = bitmap;
                                invalidate();
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
        }
    }

    private int trackWidth() {
        return getWidth() - 2 * handleWidth;
    }

    private float toX(float ratio) {
        return handleWidth + ratio * trackWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        Rect dst = new Rect();
        for (int i = 0; i < thumbs.length; i++) {
            dst.set(handleWidth + i * h, 0, Math.min(handleWidth + (i + 1) * h, getWidth() - handleWidth), h);
            if (thumbs[i] != null) {
                canvas.drawBitmap(thumbs[i], null, dst, paint);
            } else {
                paint.setColor(emptyColor);
                canvas.drawRect(dst.left + 1, 0, dst.right - 1, h, paint);
            }
        }
        float a = toX(start), b = toX(end);
        paint.setColor(handleColor);
        if (mode == 2) {
            canvas.drawRect(a - handleWidth / 4f, 0, a + handleWidth / 4f, h, paint);
            canvas.drawRect(new RectF(a - handleWidth / 2f, 0, a + handleWidth / 2f, handleWidth), paint);
            return;
        }
        canvas.drawRect(a - handleWidth, 0, a, h, paint);
        canvas.drawRect(b, 0, b + handleWidth, h, paint);
        if (mode == 0) {
            canvas.drawRect(a, 0, b, 3, paint);
            canvas.drawRect(a, h - 3, b, h, paint);
            paint.setColor(dimColor);
            canvas.drawRect(handleWidth, 0, a - handleWidth, h, paint);
            canvas.drawRect(b + handleWidth, 0, getWidth() - handleWidth, h, paint);
        } else {
            paint.setColor(cutColor);
            canvas.drawRect(a, 0, b, h, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int track = trackWidth();
        if (track <= 0) {
            return false;
        }
        float ratio = (event.getX() - handleWidth) / track;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == 2) {
                    dragging = 1;
                } else {
                    dragging = Math.abs(ratio - start) <= Math.abs(ratio - end) ? 1 : 2;
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through: the touched handle jumps to the finger
            case MotionEvent.ACTION_MOVE:
                moveHandle(ratio, (float) handleWidth / track);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = 0;
                if (listener != null) {
                    listener.onRangeChanged(start, end);
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * The handles keep a handle's width from each other; where the clip becomes two parts (modes 1
     * and 2) they keep it from both ends too, so that neither part is empty.
     */
    private void moveHandle(float ratio, float gap) {
        float min = mode == 0 ? 0 : gap, max = 1 - min;
        if (mode == 2) {
            start = Math.max(min, Math.min(max, ratio));
        } else if (dragging == 1) {
            start = Math.max(min, Math.min(end - gap, ratio));
        } else if (dragging == 2) {
            end = Math.min(max, Math.max(start + gap, ratio));
        }
        invalidate();
    }
}
