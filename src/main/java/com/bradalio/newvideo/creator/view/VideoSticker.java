/*
 * Draws one row of timed stickers on an editing timeline and lets the user select one and drag its
 * left or right handle to change when it shows. Each item's x position comes from its speed field
 * and its y from its volume field, and its width is its duration at 3000 ms per
 * UnitConverter.unitWidth. A first touch on an item selects it and, if the playhead is inside it,
 * also selects the matching sticker on the canvas controller. A later touch on a handle sets a
 * drag flag that onDragMove reads until touch up or resetDrag clears it. Canvas events arrive
 * through StickerCanvasListener once setStickerControl has registered this view, keeping the row's
 * selection in step and removing the row item when its canvas sticker is cleared.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.editor.util.UnitConverter;
import app.editor.glide.StickerCanvasController;
import app.editor.sticker.canvas.model.StickerItem;
import app.editor.sticker.canvas.listener.StickerCanvasListener;
import app.editor.timeline.TimedStickerItem;

import app.util.FileUtil;

import com.bradalio.newvideo.creator.R;

import java.util.List;

public class VideoSticker extends EffectLayout<TimedStickerItem> implements StickerCanvasListener {

    /**
     * Thickness of the line drawn for each item when the row is collapsed; initPaint makes it the
     * paint's stroke width.
     */
    public float lineHeight;
    public Paint paint;
    /**
     * Set by onItemTouchDown when the touch lands on the selected item's left handle, and cleared
     * on touch up or by resetDrag; while either flag is set, isScrollable returns false.
     */
    public boolean draggingLeft = false;
    public boolean draggingRight = false;
    /**
     * Height of each item's rounded area when the row is open; it also sizes the handles, each
     * being this tall and this times handleAspect wide.
     */
    public float areaHeight;
    public float padding;
    /**
     * Corner radius of the area; each handle also overlaps the area's edge by this amount.
     */
    public float areaRadius;
    public Bitmap leftHandle, rightHandle;
    /**
     * Width over height of the left handle bitmap; 0.4 is used only until drawItem first measures
     * the bitmap.
     */
    public float handleAspect = 0.4f;
    /**
     * The only item drawn with handles and the only one that onDragMove resizes and
     * onStickerCleared removes.
     */
    public TimedStickerItem selectedItem = null;
    public StickerCanvasController stickerControl;

    public VideoSticker(Context context) {
        super(context);
    }

    @Override
    public void initPaint(Context context) {
        if (paint == null) {
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setDither(true);
        lineHeight = context.getResources().getDimension(R.dimen.effect_view_line_height);
        areaHeight = context.getResources().getDimension(R.dimen.effect_view_area_height);
        // Gap of 3 dp between the area's edge and the thumbnail on each side.
        padding = FileUtil.dpToPx(context, 3.0F);
        areaRadius = context.getResources().getDimension(R.dimen.effect_view_area_radius);
        paint.setStrokeWidth(lineHeight);
    }

    @Override
    public boolean isScrollable() {
        // A handle drag must not scroll the timeline at the same time.
        return !draggingLeft && !draggingRight;
    }

    /**
     * Registering this view with the controller is what makes the canvas selection, clearing and
     * reset callbacks below reach this row; a null control still replaces the stored one.
     */
    public void setStickerControl(StickerCanvasController control) {
        if (control != null && control.listeners != null) {
            control.listeners.add(this);
        }
        stickerControl = control;
    }

    @Override
    public void onDragMove(MotionEvent event) {
        // Without a selected item there is nothing to resize, and without the layout listener the
        // touch x cannot be turned into a time.
        if (selectedItem == null || layoutListener == null) {
            return;
        }
        // Each track list sets the bounds only if it holds the item, so the last of the three
        // lists that holds it decides minStartTime and maxEndTime.
        updateBounds(selectedItem, firstTrack);
        updateBounds(selectedItem, secondTrack);
        updateBounds(selectedItem, thirdTrack);
        if (draggingLeft) {
            long newStart = UnitConverter.toTime(layoutListener.toTimelineX(event.getX()));
            // The start may not go before minStartTime, the previous neighbour's end set by
            // updateBounds.
            if (newStart <= selectedItem.minStartTime) {
                newStart = selectedItem.minStartTime;
            }
            // The item keeps at least 1000 ms: with endTime 5000 and a touch at 4500, newStart
            // becomes 4000. This check runs after the neighbour clamp, so the minimum length wins
            // when the two disagree.
            if (selectedItem.endTime - newStart < 1000L) {
                newStart = selectedItem.endTime - 1000L;
            }
            // speed holds the item's screen x, so it is recomputed from the new start; the range's
            // start moves with the item.
            selectedItem.speed = layoutListener.toScreenX(UnitConverter.toPixels(newStart));
            selectedItem.startTime = newStart;
            selectedItem.range.startTime = newStart;
        } else if (draggingRight) {
            long newEnd = UnitConverter.toTime(layoutListener.toTimelineX(event.getX()));
            // The end may not pass maxEndTime, the next neighbour's start set by updateBounds.
            if (newEnd >= selectedItem.maxEndTime) {
                newEnd = selectedItem.maxEndTime;
            }
            // Same 1000 ms minimum on this side: with startTime 2000 and a touch at 2400, newEnd
            // becomes 3000.
            if (newEnd - selectedItem.startTime < 1000L) {
                newEnd = selectedItem.startTime + 1000L;
            }
            selectedItem.endTime = newEnd;
            // The range keeps its own start and takes the item's new length; range start 7000 with
            // an item at 2000..5000 gives range end 10000.
            long oldDuration = selectedItem.endTime - selectedItem.startTime;
            if (selectedItem.range.startTime + oldDuration != selectedItem.range.endTime) {
                selectedItem.range.endTime = selectedItem.range.startTime + oldDuration;
            }
        }
        invalidate();
    }


    @Override
    public void drawItem(Canvas canvas, TimedStickerItem i) {
        if (i == null || canvas == null) return;
        // Handle bitmaps are decoded on the first draw and again whenever they have been recycled.
        if (leftHandle == null || leftHandle.isRecycled()) {
            leftHandle = FileUtil.decodeBitmap(getResources(), R.mipmap.d_seek_l);
        }
        if (rightHandle == null || rightHandle.isRecycled()) {
            rightHandle = FileUtil.decodeBitmap(getResources(), R.mipmap.d_seek_r);
        }
        // onItemTouchDown hit-tests with this aspect, so the drawn handles and the touchable handles
        // match.
        handleAspect = (float) leftHandle.getWidth() / (float) leftHandle.getHeight();
        paint.setColor(0xff7de4bf);
        long duration = i.endTime - i.startTime;
        // At 3000 ms per unitWidth, a 6000 ms item is two units wide; items of zero or negative
        // length are not drawn.
        float length = duration / 3000.0F * UnitConverter.unitWidth;
        if (length <= 0) return;
        // A collapsed row shows each item as a line centred lineHeight/2 below its top; an open
        // row shows the rounded area with the sticker thumbnail.
        if (!isOpen()) {
            canvas.drawLine(i.speed, i.volume + lineHeight / 2, i.speed + length, i.volume + lineHeight / 2, paint);
        } else {
            RectF targetRect = new RectF(i.speed, i.volume, i.speed + length, areaHeight + i.volume);
            canvas.drawRoundRect(targetRect, areaRadius, areaRadius, paint);
            StickerItem item = i.range != null ? i.range.sticker : null;
            Bitmap bitmap = null;
            if (item != null) {
                bitmap = item.getBitmap();
            }
            if (bitmap != null && !bitmap.isRecycled()) {
                // The thumbnail fits the area height minus padding on both sides, and its width
                // follows the aspect; area 40, padding 3 and aspect 2 give 68 by 34, aspect 0.5
                // gives 17 by 34.
                int expectedHeight = (int) (targetRect.height() - 2 * padding);
                float bitmapAspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
                int expectedWidth = (int) (expectedHeight * bitmapAspect);
                Rect thumbnailRect = new Rect((int) (targetRect.left + padding), (int) (targetRect.top + padding), (int) (targetRect.left + padding + expectedWidth), (int) (targetRect.top + padding + expectedWidth / bitmapAspect));
                // Both scale factors reduce to the thumbnail rect's width and that width divided
                // by the bitmap aspect, so the scaled copy already has the rect's size when it is
                // drawn into it.
                Bitmap shiftedBitmap = Bitmap.createScaledBitmap(bitmap, (int) ((float) thumbnailRect.width() / bitmap.getWidth() * bitmap.getWidth()), (int) ((float) thumbnailRect.width() / bitmap.getWidth() * bitmap.getHeight()), true);
                if (shiftedBitmap != null && !shiftedBitmap.isRecycled()) {
                    canvas.drawBitmap(shiftedBitmap, null, thumbnailRect, null);
                }

                // Handles are drawn only for the selected item and only when its sticker bitmap
                // could be drawn; each is the area's height tall, handleAspect times that wide,
                // and overlaps the area by areaRadius.
                if (selectedItem == i) {

                    if (leftHandle != null && !leftHandle.isRecycled()) {
                        canvas.drawBitmap(leftHandle, null, new RectF(targetRect.left - targetRect.height() * handleAspect + areaRadius, targetRect.top, targetRect.left + areaRadius, targetRect.bottom), paint);
                    }
                    if (rightHandle != null && !rightHandle.isRecycled()) {
                        canvas.drawBitmap(rightHandle, null, new RectF(targetRect.right - areaRadius, targetRect.top, targetRect.height() * handleAspect + targetRect.right - areaRadius, targetRect.bottom), paint);
                    }
                }
            }
        }
    }

    public VideoSticker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSticker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onStickerSelected(StickerItem item) {
        // A canvas sticker that is not on this row leaves no item selected here, so that deleting
        // it cannot remove this row's item.
        selectedItem = null;
        invalidate();
        if (item == null) {
            return;
        }
        // The first row item whose range holds an equal sticker becomes the selection.
        for (TimedStickerItem i : items) {
            if (item.equals(i.range.sticker)) {
                selectedItem = i;
                invalidate();
                break;
            }
        }
    }

    @Override
    public void onStickerCleared() {
        if (selectedItem == null) {
            return;
        }
        TimedStickerItem target = null;
        for (TimedStickerItem i : items) {
            if (i.equals(selectedItem)) {
                target = selectedItem;
                break;
            }
        }
        // The row item is removed first, then the canvas anchor is asked to drop the same range,
        // so the timeline and the canvas both lose the sticker.
        if (target != null) {
            removeItem(target);
            selectedItem = null;
            invalidate();
            if (stickerControl != null && stickerControl.anchor != null) {
                stickerControl.anchor.removeSticker(target.range);
            }
        }
        // hideEmptyLayouts fires whenever the row is empty, even if nothing was removed.
        if (getCount() <= 0){
            if (layoutListener != null){
                layoutListener.hideEmptyLayouts();
            }
        }
    }

    @Override
    public void onEditStart() {

    }

    @Override
    public void onStickerFocused(StickerItem item) {

    }

    @Override
    public void onItemTouchDown(TimedStickerItem i, MotionEvent event) {
        // A touch on an item that is not yet selected only selects it; a handle drag needs a
        // further touch on the item that is already selected.
        if (i != null && selectedItem != i) {
            selectedItem = i;
            // The canvas sticker is selected only when currentTime lies in [startTime, endTime).
            if (selectedItem.range != null && selectedItem.range.sticker != null && stickerControl != null && stickerControl.currentTime >= selectedItem.startTime && stickerControl.currentTime < selectedItem.endTime) {
                stickerControl.selectSticker(selectedItem.range.sticker);
            }
            invalidate();
        } else if ( selectedItem != null){
            // Touching a handle of the selected item starts resizing that side.
            long duration = selectedItem.endTime - selectedItem.startTime;
            float length = duration / 3000.0F * UnitConverter.unitWidth;
            // These rects repeat drawItem's geometry: area height 40, handleAspect 0.4 and radius
            // 4 put the left handle from left - 12 to left + 4.
            RectF selfRect = new RectF(selectedItem.speed, selectedItem.volume, selectedItem.speed + length, areaHeight + selectedItem.volume);
            RectF leftHandleRect = new RectF(selfRect.left - selfRect.height() * handleAspect + areaRadius, selfRect.top, selfRect.left + areaRadius, selfRect.bottom);
            RectF rightHandleRect = new RectF(selfRect.right - areaRadius, selfRect.top, selfRect.height() * handleAspect + selfRect.right - areaRadius, selfRect.bottom);

            // Left and top edges are inclusive, right and bottom exclusive. Both flags may be set
            // at once; onDragMove then moves the left side.
            if (event.getX() >= leftHandleRect.left && event.getX() < leftHandleRect.right && event.getY() >= leftHandleRect.top && event.getY() < leftHandleRect.bottom) {
                draggingLeft = true;
            }
            if (event.getX() >= rightHandleRect.left && event.getX() < rightHandleRect.right && event.getY() >= rightHandleRect.top && event.getY() < rightHandleRect.bottom) {
                draggingRight = true;
            }
        }
    }

    @Override
    public void onItemTouchUp(TimedStickerItem item, MotionEvent event) {
        // Both flags are cleared whichever item the touch ends on.
        draggingLeft = false;
        draggingRight = false;
    }

    /**
     * Returns getItemWidth of the item whose range id matches; when none matches, or items is
     * null, it returns 1.
     */
    public float getWidthForId(int id) {

        if (items != null) {
            for (TimedStickerItem item : items) {
                if (item.range != null && item.range.id == id) {
                    return getItemWidth(item);
                }
            }
        }
        return 1;
    }

    @Override
    public void resetDrag(MotionEvent event) {
        draggingLeft = false;
        draggingRight = false;
    }

    // Limits the item's drag range to the gap between its neighbours in the list.
    public final void updateBounds(TimedStickerItem item, List<TimedStickerItem> items) {
        for (int i = 0; i < items.size(); i++) {

            if (item.equals(items.get(i))) {
                long startTime = -2;
                long endTime = -2;
                // A middle item sits between its neighbours: a previous item ending at 2000 and a
                // next one starting at 8000 give bounds 2000..8000.
                if (i >= 1 && i <= items.size() - 2) {
                    startTime = items.get(i - 1).endTime;
                    endTime = items.get(i + 1).startTime;
                } else if (i == 0) {
                    startTime = 0;
                    if (items.size() >= 2) {
                        endTime = items.get(1).startTime;
                    } else {
                        endTime = UnitConverter.toTime(getWidth());
                    }
                } else if (i == items.size() - 1) {
                    endTime = UnitConverter.toTime(getWidth());
                    if (items.size() >= 2) {
                        startTime = items.get(items.size() - 2).endTime;
                    } else {
                        startTime = 0;
                    }
                }
                if ( startTime != -2 && endTime != -2){
                    item.minStartTime = startTime;
                    item.maxEndTime = endTime;
                }
            }
        }
    }

    @Override
    public void setSelected(TimedStickerItem item) {
        if (item != null) {
            // A null item keeps the current selection but is still passed on to the superclass.
            selectedItem = item;
        }
        super.setSelected(item);
    }

    @Override
    public void onStickersReset() {
        // After the canvas resets its stickers, no row item stays selected.
        selectedItem = null;
        invalidate();
    }

    @Override
    public void onStickerChanged(StickerItem item) {

    }

    @Override
    public void onStickerDrawn(StickerItem item) {

    }

    @Override
    public void onStickerAdded(StickerItem item) {

    }
}
