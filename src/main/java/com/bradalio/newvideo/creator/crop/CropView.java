/*
 * Lets the user pick a crop rectangle on the first clip's frame and applies it to every clip.
 * setMedia builds toShown from the clip's turn and mirror, maps the clip's crop into that space
 * and loads the frame through Glide. layoutFrame fits the frame into the view, and onDraw paints
 * it, dims the area outside the rectangle and draws the handles. A touch picks a corner or the
 * inside on down and then drags in 0..1 units. Done maps the rectangle back through the inverse of
 * toShown; both buttons close the view and tell the listener.
 */
package com.bradalio.newvideo.creator.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bradalio.newvideo.creator.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.List;

import app.editor.glide.FrameModel;
import app.editor.media.ClipItem;
import app.editor.media.TimeRange;

/**
 * Crops the clips' frame: over the preview it shows the first clip's frame as the editor shows it
 * (turned, mirrored) with a rectangle to move by its inside and resize by its corners. Done sets
 * each clip's cropPoints and texturePoints (see ClipItem) to that rectangle; Cancel keeps them.
 */
public class CropView extends FrameLayout implements View.OnClickListener {

    /** Told when the crop view closes. */
    public interface Listener {
        void onCropClosed();
    }

    /**
     * A single paint is used for fills and strokes, so each drawing step sets its style and colour
     * first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Size in px, used for the handle size, the touch reach around each corner and the margin
     * around the frame.
     */
    private final int cornerSize;
    private Listener listener;
    private List<ClipItem> media;
    private Bitmap frame;
    /** From the source frame (0..1, y down) to the frame as shown (0..1). */
    private final Matrix toShown = new Matrix();
    /** Where the frame is drawn, in px. */
    final RectF shown = new RectF();
    /** The rectangle, 0..1 of the frame as shown. */
    private final RectF crop = new RectF(0, 0, 1, 1);
    /** What a touch drags: -1 nothing, 0..3 a corner (top-left, top-right, bottom-left, bottom-right), 4 the whole rectangle. */
    private int dragging = -1;
    /**
     * The previous touch point; each move is measured from it.
     */
    private float lastX, lastY;

    public CropView(Context context) {
        super(context);
        // A FrameLayout skips onDraw unless this is turned off.
        setWillNotDraw(false);
        setBackgroundColor(Color.BLACK);
        // onTouchEvent always returns true, so the view keeps every touch.
        setClickable(true);
        cornerSize = getResources().getDimensionPixelSize(R.dimen.crop_corner_size);
        // The Cancel and Done buttons come from view_crop as children, and children draw after
        // onDraw, so they stay above the frame.
        inflate(context, R.layout.view_crop, this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_done).setOnClickListener(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The clips to crop; the first one is shown, with its crop as the starting rectangle. */
    public void setMedia(List<ClipItem> media) {
        this.media = media;
        // media needs at least one clip; get(0) throws on an empty list.
        ClipItem clip = media.get(0);
        // Turning about the centre of the unit square keeps 0..1 on 0..1 for quarter turns; for
        // example, at 90 the source point (0,0) goes to (1,0).
        toShown.setRotate(clip.rotation, 0.5f, 0.5f);
        if (clip.flipped) {
            // postScale mirrors after the turn, so the image is mirrored left to right as it is
            // shown.
            toShown.postScale(-1, 1, 0.5f, 0.5f);
        }
        // mapRect takes the bounding box of the mapped corners, so the starting rectangle is the
        // clip's crop bounds as shown.
        toShown.mapRect(crop, clip.getBounds(clip.cropPoints));
        // Only a TimeRange clip has a start time; any other clip shows its frame at 0 ms.
        long ms = clip instanceof TimeRange ? ((TimeRange) clip).startTime : 0;
        // The bitmap comes later, so layoutFrame runs again when it arrives, in case the clip had
        // no size of its own.
        Glide.with(this).asBitmap().load(new FrameModel(clip.path, ms)).apply(RequestOptions.overrideOf(1280)).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                frame = bitmap;
                layoutFrame();
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
        // Lays the frame out at once, from the clip's size or 1:1, so the area and the rectangle
        // are drawn before the bitmap arrives.
        layoutFrame();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width and height are 0 until the first layout, so the fit is redone whenever they
        // change.
        layoutFrame();
    }

    /** Fits the frame as shown into the space above the buttons. */
    private void layoutFrame() {
        // Before setMedia there is nothing to fit.
        if (media == null) {
            return;
        }
        ClipItem clip = media.get(0);
        float w = clip.width, h = clip.height;
        // When the clip has no size, the bitmap's size is used, or a 1:1 square until the bitmap
        // loads.
        if (w <= 0 || h <= 0) {
            w = frame != null ? frame.getWidth() : 1;
            h = frame != null ? frame.getHeight() : 1;
        }
        // A quarter turn swaps the sides; for example, a 1920x1080 clip at 90 gives 1080/1920 =
        // 0.5625.
        float ratio = clip.rotation == 90 || clip.rotation == 270 ? h / w : w / h;
        // A cornerSize margin on each side leaves room for the handles, and the height also loses
        // the button bar.
        float areaW = getWidth() - 2 * cornerSize, areaH = getHeight() - 2 * cornerSize
                - getResources().getDimensionPixelSize(R.dimen.clip_panel_bar_height);
        // The frame fits by width or by height, whichever runs out first; for example, an area of
        // 1000x800 at ratio 0.5625 gives fw = min(1000, 450) = 450 and fh = 800.
        float fw = Math.min(areaW, areaH * ratio), fh = fw / ratio;
        // The frame is centred across the whole view and, vertically, within the area below the
        // top margin.
        float left = (getWidth() - fw) / 2, top = cornerSize + (areaH - fh) / 2;
        shown.set(left, top, left + fw, top + fh);
        invalidate();
    }

    /**
     * Turns the 0..1 rectangle into view pixels inside shown.
     */
    private RectF cropInView() {
        return new RectF(shown.left + crop.left * shown.width(), shown.top + crop.top * shown.height(),
                shown.left + crop.right * shown.width(), shown.top + crop.bottom * shown.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame != null) {
            Matrix m = new Matrix();
            // Bitmap pixels go to 0..1, then through the turn and mirror, then are scaled to the
            // shown size and moved to its place.
            m.setScale(1f / frame.getWidth(), 1f / frame.getHeight());
            m.postConcat(toShown);
            m.postScale(shown.width(), shown.height());
            m.postTranslate(shown.left, shown.top);
            canvas.drawBitmap(frame, m, paint);
        } else {
            // A plain placeholder fills the frame's area until the bitmap arrives.
            paint.setColor(ContextCompat.getColor(getContext(), R.color.clip_thumb_empty));
            canvas.drawRect(shown, paint);
        }
        RectF r = cropInView();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.clip_dim));
        // Four bands above, below, left and right of the rectangle; the side bands only span its
        // height, so no area is dimmed twice.
        canvas.drawRect(shown.left, shown.top, shown.right, r.top, paint);
        canvas.drawRect(shown.left, r.bottom, shown.right, shown.bottom, paint);
        canvas.drawRect(shown.left, r.top, r.left, r.bottom, paint);
        canvas.drawRect(r.right, r.top, shown.right, r.bottom, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.crop_frame));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cornerSize / 8f);
        canvas.drawRect(r, paint);
        paint.setStyle(Paint.Style.FILL);
        float c = cornerSize / 2f;
        // Even i is a left corner and odd i a right one, and i below 2 is a top corner, the same
        // numbering that dragging uses.
        for (int i = 0; i < 4; i++) {
            float x = i % 2 == 0 ? r.left : r.right, y = i < 2 ? r.top : r.bottom;
            canvas.drawRect(x - c / 2, y - c / 2, x + c / 2, y + c / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before the first layout there is no frame area, and the moves below would divide by a
        // zero width.
        if (shown.isEmpty()) {
            return true;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF r = cropInView();
                dragging = -1;
                // Corners are tried in order and the first within cornerSize of the touch wins; a
                // touch inside the rectangle but away from all corners moves the whole rectangle.
                for (int i = 0; i < 4 && dragging < 0; i++) {
                    float cx = i % 2 == 0 ? r.left : r.right, cy = i < 2 ? r.top : r.bottom;
                    if (Math.abs(x - cx) <= cornerSize && Math.abs(y - cy) <= cornerSize) {
                        dragging = i;
                    }
                }
                if (dragging < 0 && r.contains(x, y)) {
                    dragging = 4;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The move in px becomes a share of the shown frame, the same units as crop.
                drag((x - lastX) / shown.width(), (y - lastY) / shown.height());
                break;
            default:
                // Up, cancel and any other action end the drag, so later moves change nothing
                // until the next down.
                dragging = -1;
                break;
        }
        // Stored for every event, so the first move is measured from the down point.
        lastX = x;
        lastY = y;
        return true;
    }

    /** Moves the rectangle or one corner by dx, dy (0..1 of the frame); it stays inside the frame and at least two corners wide. */
    private void drag(float dx, float dy) {
        if (dragging == 4) {
            // The shift is clamped so every edge stays within 0..1; for example, left 0.1 with dx
            // -0.3 gives dx -0.1.
            dx = Math.max(-crop.left, Math.min(1 - crop.right, dx));
            dy = Math.max(-crop.top, Math.min(1 - crop.bottom, dy));
            crop.offset(dx, dy);
        } else if (dragging >= 0) {
            // The smallest size is two corner sizes, in px, taken as a share of the shown frame.
            float minW = 2f * cornerSize / shown.width(), minH = 2f * cornerSize / shown.height();
            // Each edge moves on its own, clamped to 0..1 and kept at least the minimum away from
            // the opposite edge.
            if (dragging % 2 == 0) {
                crop.left = Math.max(0, Math.min(crop.right - minW, crop.left + dx));
            } else {
                crop.right = Math.min(1, Math.max(crop.left + minW, crop.right + dx));
            }
            if (dragging < 2) {
                crop.top = Math.max(0, Math.min(crop.bottom - minH, crop.top + dy));
            } else {
                crop.bottom = Math.min(1, Math.max(crop.top + minH, crop.bottom + dy));
            }
        }
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_done) {
            Matrix toSource = new Matrix();
            // The inverse takes the rectangle from shown units back to source units, undoing the
            // turn and the mirror.
            toShown.invert(toSource);
            RectF source = new RectF();
            toSource.mapRect(source, crop);
            // The turn leaves float noise around 0 and 1.
            source.set(Math.max(0, source.left), Math.max(0, source.top), Math.min(1, source.right), Math.min(1, source.bottom));
            // Every clip gets the same source rectangle, worked out from the first clip's turn and
            // mirror.
            for (ClipItem clip : media) {
                setCrop(clip, source);
            }
        }
        // Cancel skips the block above, so the clips keep their points and the view only closes.
        dismiss();
    }

    /**
     * Sets the clip's crop to r (0..1 of the source frame, y down). A mirrored clip gets the points
     * as the editor's flip leaves them: mirrored about the rectangle's centre.
     */
    static void setCrop(ClipItem clip, RectF r) {
        // Corner order is top-left, top-right, bottom-left, bottom-right.
        clip.cropPoints = new float[]{r.left, r.top, r.right, r.top, r.left, r.bottom, r.right, r.bottom};
        // Texture y runs the other way (1 - y); for example, top 0.2 and bottom 0.9 give y values
        // of 0.1 and 0.8.
        clip.texturePoints = new float[]{r.left, 1 - r.bottom, r.right, 1 - r.bottom, r.left, 1 - r.top, r.right, 1 - r.top};
        if (clip.flipped) {
            Matrix mirror = new Matrix();
            boolean turned = clip.rotation == 90 || clip.rotation == 270;
            // With a quarter turn the crop points swap top and bottom about the centre, otherwise
            // left and right; for example, left 0.1 and right 0.5 trade places.
            mirror.setScale(turned ? 1 : -1, turned ? -1 : 1, r.centerX(), r.centerY());
            mirror.mapPoints(clip.cropPoints);
            mirror.setScale(-1, 1, r.centerX(), 0);
            mirror.mapPoints(clip.texturePoints);
        }
    }

    public void dismiss() {
        // The view closes by removing itself from its parent, and the listener is told even when
        // there is no parent.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onCropClosed();
        }
    }
}
