/*
 * Keeps an ordered list of sticker items, draws them, and turns touches into selection, drag,
 * scale-and-rotate or delete. Each item carries rotation, translation and scaling matrices. A
 * gesture edits one of them and then calls updateMatrix before drawing, hit-testing and export
 * read item.matrix. The list order is the stacking order: later items draw on top and are
 * hit-tested first. A StickerCanvasListener, when set, is told of adds, resets, selection,
 * changes, focus and delete taps. With no listener, a delete tap removes the sticker itself.
 * exportStickers renders each sticker to its own image file with its placement.
 */
package com.bradalio.newvideo.creator.lib.sticker.drawonview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.editor.sticker.canvas.export.StickerBrief;
import app.editor.sticker.canvas.listener.StickerCanvasListener;
import app.editor.sticker.canvas.model.StickerItem;

/**
 * Draws stickers over the preview. A touch selects the top sticker under the finger and drags it;
 * the selected sticker's bottom-right handle scales and rotates it, its top-left handle deletes it.
 * Hidden stickers are neither drawn nor touched.
 */
public class MvStickerCanvasView extends View {
    /**
     * Stacking order: index 0 is drawn first and hit-tested last.
     */
    protected final List<StickerItem> stickers = new ArrayList<>();
    /**
     * Null when nothing is selected. The frame and handles are drawn only while the selected item
     * is visible.
     */
    protected StickerItem selected;
    protected StickerCanvasListener callback;
    /**
     * Ids start at 1 and only grow; reset() does not rewind them, so an id is not reused within
     * this view.
     */
    private int nextId = 1;

    private final Paint stickerPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Set in prepare() to 12 dp. Handle touches are accepted within 1.5 times this radius.
     */
    private float handleRadius;
    private float touchSlop;

    /**
     * Modes are chosen on ACTION_DOWN. DELETE or TURN applies when the touch starts on the
     * top-left or bottom-right handle of the selected sticker, and DRAG when it starts on a
     * sticker body.
     */
    private static final int NONE = 0, DRAG = 1, TURN = 2, DELETE = 3;
    private int mode = NONE;
    /**
     * moved becomes true once the finger leaves the touch slop. tappedSelected records that the
     * down landed on the sticker that was already selected, which a still tap reports as focus.
     */
    private boolean moved;
    private boolean tappedSelected;
    /**
     * downX/downY anchor the slop check. lastX/lastY give the per-event deltas for dragging and
     * turning.
     */
    private float downX, downY, lastX, lastY;

    public MvStickerCanvasView(Context context) {
        this(context, null);
    }

    public MvStickerCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepare();
    }

    /** Sets up the paints and sizes of the frame and handles. */
    public void prepare() {
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(1.5f * density);
        framePaint.setColor(Color.WHITE);
    }

    /** Removes every sticker. */
    public void reset() {
        stickers.clear();
        selected = null;
        invalidate();
        if (callback != null) {
            callback.onStickersReset();
        }
    }

    public void setStickerCallBack(StickerCanvasListener callback) {
        this.callback = callback;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public int getStickersCount() {
        return stickers.size();
    }

    /** Adds a sticker with its rotation (matrix), translation and scaling, and gives it an id. */
    public void addSticker(StickerItem item, Matrix matrix, Matrix translation, Matrix scaling) {
        item.id = nextId++;
        item.rotation.set(matrix);
        item.translation.set(translation);
        item.scaling.set(scaling);
        // Fitted before being listed. If the view has no width yet, fit only runs updateMatrix,
        // and onSizeChanged fits the item once a width exists.
        fit(item, getWidth());
        stickers.add(item);
        if (callback != null) {
            callback.onStickerAdded(item);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (StickerItem item : stickers) {
            fit(item, w);
        }
    }

    /** A sticker made on a canvas of another width keeps its place and size relative to the width. */
    private static void fit(StickerItem item, int width) {
        if (width > 0 && item.canvasWidth > 0 && item.canvasWidth != width) {
            float f = (float) width / item.canvasWidth;
            float[] v = new float[9];
            item.translation.getValues(v);
            v[Matrix.MTRANS_X] = v[Matrix.MTRANS_X] * f + (f - 1) * item.getWidth() / 2f;
            v[Matrix.MTRANS_Y] = v[Matrix.MTRANS_Y] * f + (f - 1) * item.getHeight() / 2f;
            item.translation.setValues(v);
            item.scaling.postScale(f, f);
        }
        if (width > 0) {
            // Recording the width makes a later fit at the same width skip the rescale, so
            // onSizeChanged never scales a sticker twice for one width.
            item.canvasWidth = width;
        }
        item.updateMatrix();
    }

    public StickerItem findSticker(int id) {
        for (StickerItem item : stickers) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public void showSticker(int id) {
        StickerItem item = findSticker(id);
        if (item != null) {
            item.visible = true;
        }
    }

    public void hideSticker(int id) {
        StickerItem item = findSticker(id);
        if (item != null) {
            item.visible = false;
        }
    }

    public void clearSelection() {
        selected = null;
        invalidate();
    }

    /** Selects the sticker with this id without telling the callback. */
    public void setCurSelected(int id) {
        selected = findSticker(id);
        invalidate();
    }

    public void removeCurrentSticker() {
        // Removes only from this view; no callback is told.
        if (selected != null) {
            stickers.remove(selected);
            selected = null;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips hidden items, items without a bitmap, and recycled bitmaps.
        for (StickerItem item : stickers) {
            Bitmap bitmap = item.getBitmap();
            if (item.visible && bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, item.matrix, stickerPaint);
            }
        }
        if (selected != null && selected.visible) {
            float[] c = corners(selected);
            // Joins corner i to the next corner, wrapping from bottom-left back to top-left
            // through % 8, which gives the four frame edges.
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            // The red cross on the top-left corner is the delete handle, and the blue arc on the
            // bottom-right is the scale-and-rotate handle; onTouchEvent tests the same two
            // corners.
            drawHandle(canvas, c[0], c[1], Color.rgb(220, 50, 50), true);
            drawHandle(canvas, c[4], c[5], Color.rgb(40, 120, 230), false);
        }
    }

    private void drawHandle(Canvas canvas, float x, float y, int color, boolean cross) {
        handlePaint.setStyle(Paint.Style.FILL);
        handlePaint.setColor(color);
        canvas.drawCircle(x, y, handleRadius, handlePaint);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(handleRadius / 5);
        handlePaint.setColor(Color.WHITE);
        float d = handleRadius / 2;
        if (cross) {
            canvas.drawLine(x - d, y - d, x + d, y + d, handlePaint);
            canvas.drawLine(x - d, y + d, x + d, y - d, handlePaint);
        } else {
            // An open 270-degree arc marks the turn handle.
            canvas.drawArc(new RectF(x - d, y - d, x + d, y + d), 0, 270, false, handlePaint);
        }
    }

    /** The sticker's corners on the canvas: top-left, top-right, bottom-right, bottom-left. */
    private static float[] corners(StickerItem item) {
        float w = item.getWidth(), h = item.getHeight();
        float[] c = {0, 0, w, 0, w, h, 0, h};
        // Maps the local rectangle through item.matrix, so the corners follow rotation, scale and
        // position.
        item.matrix.mapPoints(c);
        return c;
    }

    private boolean near(float x, float y, float hx, float hy) {
        // The hit zone is 1.5 times the drawn handle radius.
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    /** The top visible sticker under the point, or null. */
    private StickerItem findAt(float x, float y) {
        Matrix inverse = new Matrix();
        for (int i = stickers.size() - 1; i >= 0; i--) {
            StickerItem item = stickers.get(i);
            // Skips hidden items, items with no bitmap, and matrices that can't be inverted, such
            // as one with zero scale.
            if (!item.visible || item.getBitmap() == null || !item.matrix.invert(inverse)) {
                continue;
            }
            float[] p = {x, y};
            // Maps the touch back into the sticker's own coordinates, so a rotated sticker is hit
            // by its true outline rather than its bounding box.
            inverse.mapPoints(p);
            if (p[0] >= 0 && p[1] >= 0 && p[0] <= item.getWidth() && p[1] <= item.getHeight()) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                mode = NONE;
                // Handles are tested before sticker bodies, so a handle over another sticker still
                // wins. Delete is tested before turn.
                if (selected != null && selected.visible) {
                    float[] c = corners(selected);
                    if (near(x, y, c[0], c[1])) {
                        mode = DELETE;
                        return true;
                    }
                    if (near(x, y, c[4], c[5])) {
                        mode = TURN;
                        return true;
                    }
                }
                StickerItem hit = findAt(x, y);
                // A touch on empty space clears any selection and reports null. Returning false
                // gives up the rest of this gesture.
                if (hit == null) {
                    if (selected != null) {
                        selected = null;
                        invalidate();
                        if (callback != null) {
                            callback.onStickerSelected(null);
                        }
                    }
                    return false;
                }
                // A newly hit sticker is selected and reported at once. A hit on the current
                // selection is only remembered, for focus on release.
                tappedSelected = hit == selected;
                if (!tappedSelected) {
                    selected = hit;
                    invalidate();
                    if (callback != null) {
                        callback.onStickerSelected(hit);
                    }
                }
                mode = DRAG;
                return true;
            case MotionEvent.ACTION_MOVE:
                // In DELETE mode movement is ignored, but the event is still consumed while a
                // gesture is in progress.
                if (selected == null || mode == NONE || mode == DELETE) {
                    return mode != NONE;
                }
                // The sticker does not move until the finger leaves the slop circle, so a plain
                // tap isn't read as a tiny drag. Once moved is set, the check is skipped.
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                if (mode == DRAG) {
                    // Moves by the delta since the last event, applied after the existing
                    // translation.
                    selected.translation.postTranslate(x - lastX, y - lastY);
                } else {
                    turn(selected, lastX, lastY, x, y);
                }
                selected.updateMatrix();
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // Delete fires only if the finger lifts still over the top-left handle, so sliding
                // off cancels it.
                if (selected != null && mode == DELETE) {
                    float[] c = corners(selected);
                    if (near(x, y, c[0], c[1])) {
                        if (callback != null) {
                            // Reported selected first, so that every listener clears this one.
                            callback.onStickerSelected(selected);
                            callback.onStickerCleared();
                        } else {
                            removeCurrentSticker();
                        }
                    }
                } else if (selected != null && moved && callback != null) {
                    callback.onStickerChanged(selected);
                } else if (selected != null && mode == DRAG && tappedSelected && callback != null) {
                    callback.onStickerFocused(selected);
                }
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel reports nothing but keeps any movement already applied.
                mode = NONE;
                return true;
            default:
                return mode != NONE;
        }
    }

    /** Scales and rotates the sticker about its centre as the handle moves from (x0,y0) to (x1,y1). */
    private void turn(StickerItem item, float x0, float y0, float x1, float y1) {
        // The centre in canvas coordinates: the sticker's own centre mapped through item.matrix.
        float[] centre = {item.getWidth() / 2f, item.getHeight() / 2f};
        item.matrix.mapPoints(centre);
        double d0 = Math.hypot(x0 - centre[0], y0 - centre[1]);
        double d1 = Math.hypot(x1 - centre[0], y1 - centre[1]);
        // Points closer than 1 px to the centre are skipped, which avoids dividing by near zero
        // and wild angle jumps.
        if (d0 < 1 || d1 < 1) {
            return;
        }
        // Example: the handle moving from 100 px to 150 px from the centre gives factor 1.5.
        float factor = (float) (d1 / d0);
        float[] size = {item.getWidth(), 0};
        item.matrix.mapVectors(size);
        // Growing is always allowed. Shrinking is allowed only while the on-screen width after
        // scaling stays above twice the handle radius, so a sticker can't shrink below its
        // handles.
        if (factor > 1 || Math.hypot(size[0], size[1]) * factor > handleRadius * 2) {
            item.scaling.postScale(factor, factor);
        }
        // The rotation is the change in the handle's angle around the centre. Moving from straight
        // right of the centre to straight below adds +90 degrees, since y grows downward.
        double angle = Math.atan2(y1 - centre[1], x1 - centre[0]) - Math.atan2(y0 - centre[1], x0 - centre[0]);
        item.rotation.postRotate((float) Math.toDegrees(angle));
    }

    /**
     * Writes each sticker as a PNG in dir (named prefix_id.png): the sticker as shown on a view of
     * viewW x viewH, scaled to an output outW wide. format null means PNG.
     */
    public List<StickerBrief> exportStickers(Context context, String dir, String prefix, int viewW, int viewH,
                                             int outW, Bitmap.CompressFormat format) {
        List<StickerBrief> briefs = new ArrayList<>();
        // k converts view pixels to output pixels: viewW 540 and outW 1080 give k = 2. A viewW of
        // 0 or less leaves k at 1.
        float k = viewW > 0 ? (float) outW / viewW : 1f;
        for (StickerItem item : stickers) {
            Bitmap source = item.getBitmap();
            if (source == null || source.isRecycled()) {
                continue;
            }
            RectF box = new RectF(0, 0, item.getWidth(), item.getHeight());
            // box is the sticker's on-screen bounding box, rotation included.
            item.matrix.mapRect(box);
            // The output size is the box scaled by k, with at least 1 px per side.
            int w = Math.max(1, Math.round(box.width() * k));
            int h = Math.max(1, Math.round(box.height() * k));
            Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(out);
            // Scaling and then translating by -box.left/-box.top maps a screen point p to k * (p -
            // box corner). The sticker is drawn as on screen, moved to the bitmap origin and sized
            // for output.
            canvas.scale(k, k);
            canvas.translate(-box.left, -box.top);
            canvas.drawBitmap(source, item.matrix, stickerPaint);
            File file = new File(dir, prefix + "_" + item.id + ".png");
            try (FileOutputStream os = new FileOutputStream(file)) {
                out.compress(format != null ? format : Bitmap.CompressFormat.PNG, 100, os);
            } catch (IOException e) {
                e.printStackTrace();
                out.recycle();
                continue;
            }
            StickerBrief brief = new StickerBrief();
            brief.id = item.id;
            brief.path = file.getAbsolutePath();
            // left and top are in output pixels, like width and height.
            brief.left = box.left * k;
            brief.top = box.top * k;
            brief.width = w;
            brief.height = h;
            brief.offset = values(item.translation);
            brief.rotation = values(item.rotation);
            brief.scale = values(item.scaling);
            // The rendered bitmap is not recycled here; it goes to the caller inside the brief.
            brief.bitmap = out;
            briefs.add(brief);
        }
        return briefs;
    }

    /**
     * Copies the nine values in Matrix.getValues order, the same form addText in the text view
     * feeds back through setValues.
     */
    private static float[] values(Matrix m) {
        float[] v = new float[9];
        m.getValues(v);
        return v;
    }
}
