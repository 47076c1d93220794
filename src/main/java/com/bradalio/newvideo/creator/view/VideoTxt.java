package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.editor.glide.StickerCanvasController;
import app.editor.sticker.canvas.listener.StickerCanvasListener;
import app.editor.sticker.canvas.model.StickerItem;
import app.editor.timeline.TimedEffectItem;
import app.editor.util.UnitConverter;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.R;

import java.util.List;

/**
 * Timeline row of timed texts, VideoSticker's twin: each text is a line or a rounded area with
 * its thumbnail, the selected one is trimmed by dragging its edge handles, and the row and the
 * canvas select the same text.
 */
public class VideoTxt extends EffectLayout<TimedEffectItem> implements StickerCanvasListener {

    public float lineHeight;
    public Paint paint;
    public boolean draggingLeft = false;
    public boolean draggingRight = false;
    public float areaHeight;
    public float padding;
    public float areaRadius;
    public Bitmap leftHandle, rightHandle;
    public float handleAspect = 0.4f;
    public TimedEffectItem selectedItem = null;
    public StickerCanvasController stickerControl;

    public VideoTxt(Context context) {
        super(context);
    }

    public VideoTxt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTxt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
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
        padding = FileUtil.dpToPx(context, 3.0F);
        areaRadius = context.getResources().getDimension(R.dimen.effect_view_area_radius);
        paint.setStrokeWidth(lineHeight);
    }

    @Override
    public boolean isScrollable() {
        // The timeline holds still while a handle is dragged.
        return !draggingLeft && !draggingRight;
    }

    public void setStickerConrol(StickerCanvasController control) {
        if (control != null && control.listeners != null) {
            control.listeners.add(this);
        }
        stickerControl = control;
    }

    @Override
    public void onDragMove(MotionEvent event) {
        if (selectedItem == null || layoutListener == null) {
            return;
        }
        updateBounds(selectedItem, firstTrack);
        updateBounds(selectedItem, secondTrack);
        updateBounds(selectedItem, thirdTrack);
        if (draggingLeft) {
            // The start stays after the previous neighbour's end, and at least 1000 ms before the end.
            long newStart = Math.max(UnitConverter.toTime(layoutListener.toTimelineX(event.getX())), selectedItem.startTime2);
            if (selectedItem.endTime - newStart < 1000L) {
                newStart = selectedItem.endTime - 1000L;
            }
            selectedItem.speed = layoutListener.toScreenX(UnitConverter.toPixels(newStart));
            selectedItem.startTime = newStart;
            selectedItem.range.startTime = newStart;
        } else if (draggingRight) {
            long newEnd = Math.min(UnitConverter.toTime(layoutListener.toTimelineX(event.getX())), selectedItem.endTime2);
            if (newEnd - selectedItem.startTime < 1000L) {
                newEnd = selectedItem.startTime + 1000L;
            }
            selectedItem.setEndTime(newEnd);
        }
        invalidate();
    }

    @Override
    public void drawItem(Canvas canvas, TimedEffectItem i) {
        if (i == null || canvas == null) return;
        if (leftHandle == null || leftHandle.isRecycled()) {
            leftHandle = FileUtil.decodeBitmap(getResources(), R.mipmap.d_seek_l);
        }
        if (rightHandle == null || rightHandle.isRecycled()) {
            rightHandle = FileUtil.decodeBitmap(getResources(), R.mipmap.d_seek_r);
        }
        handleAspect = (float) leftHandle.getWidth() / (float) leftHandle.getHeight();
        paint.setColor(0xffffb74d);
        float length = getItemWidth(i);
        if (length <= 0) return;
        if (!isOpen()) {
            canvas.drawLine(i.speed, i.volume + lineHeight / 2, i.speed + length, i.volume + lineHeight / 2, paint);
            return;
        }
        RectF targetRect = new RectF(i.speed, i.volume, i.speed + length, areaHeight + i.volume);
        canvas.drawRoundRect(targetRect, areaRadius, areaRadius, paint);
        Bitmap bitmap = i.range != null && i.range.sticker != null ? i.range.sticker.getBitmap() : null;
        if (bitmap != null && !bitmap.isRecycled()) {
            // The thumbnail fits the area height minus padding; a wide text grows in width.
            int expectedHeight = (int) (targetRect.height() - 2 * padding);
            float bitmapAspect = (float) bitmap.getWidth() / (float) bitmap.getHeight();
            int expectedWidth = (int) (bitmapAspect > 1 ? expectedHeight * bitmapAspect : expectedHeight);
            Rect thumbnailRect = new Rect((int) (targetRect.left + padding), (int) (targetRect.top + padding), (int) (targetRect.left + padding + expectedWidth), (int) (targetRect.top + padding + expectedWidth / bitmapAspect));
            canvas.drawBitmap(bitmap, null, thumbnailRect, null);
        }
        if (selectedItem == i) {
            // These rects must stay in step with the handle rects in onItemTouchDown.
            canvas.drawBitmap(leftHandle, null, getLeftHandleRect(targetRect), paint);
            canvas.drawBitmap(rightHandle, null, getRightHandleRect(targetRect), paint);
        }
    }

    private RectF getItemRect(TimedEffectItem i) {
        return new RectF(i.speed, i.volume, i.speed + getItemWidth(i), areaHeight + i.volume);
    }

    private RectF getLeftHandleRect(RectF r) {
        return new RectF(r.left - r.height() * handleAspect + areaRadius, r.top, r.left + areaRadius, r.bottom);
    }

    private RectF getRightHandleRect(RectF r) {
        return new RectF(r.right - areaRadius, r.top, r.height() * handleAspect + r.right - areaRadius, r.bottom);
    }

    @Override
    public void onStickerSelected(StickerItem item) {
        // A canvas sticker that is not on this row leaves no item selected here.
        selectedItem = null;
        if (item != null) {
            for (TimedEffectItem i : items) {
                if (item.equals(i.range.sticker)) {
                    selectedItem = i;
                    break;
                }
            }
        }
        invalidate();
    }

    @Override
    public void onStickerCleared() {
        // The text deleted on the canvas leaves the row and the anchor; an empty row hides.
        if (selectedItem != null && items.contains(selectedItem)) {
            removeItem(selectedItem);
            if (stickerControl != null && stickerControl.anchor != null) {
                stickerControl.anchor.removeSticker(selectedItem.range);
            }
        }
        selectedItem = null;
        invalidate();
        if (getCount() <= 0 && layoutListener != null) {
            layoutListener.hideEmptyLayouts();
        }
    }

    @Override
    public void onItemTouchDown(TimedEffectItem i, MotionEvent event) {
        // Touching another item selects it (and its text on the canvas if the playhead is in it);
        // touching a handle of the selected item starts trimming that side.
        if (i != null && selectedItem != i) {
            selectedItem = i;
            if (i.range != null && i.range.sticker != null && stickerControl != null && stickerControl.currentTime >= i.startTime && stickerControl.currentTime < i.endTime) {
                stickerControl.selectSticker(i.range.sticker);
            }
            invalidate();
        } else if (selectedItem != null) {
            RectF selfRect = getItemRect(selectedItem);
            draggingLeft = contains(getLeftHandleRect(selfRect), event);
            draggingRight = contains(getRightHandleRect(selfRect), event);
        }
    }

    private static boolean contains(RectF r, MotionEvent e) {
        return e.getX() >= r.left && e.getX() < r.right && e.getY() >= r.top && e.getY() < r.bottom;
    }

    @Override
    public void onItemTouchUp(TimedEffectItem item, MotionEvent event) {
        draggingLeft = false;
        draggingRight = false;
    }

    @Override
    public void resetDrag(MotionEvent event) {
        draggingLeft = false;
        draggingRight = false;
    }

    /** Sets the item's trim bounds to the gap between its neighbours on its track. */
    public final void updateBounds(TimedEffectItem item, List<TimedEffectItem> track) {
        int i = track.indexOf(item);
        if (i < 0) {
            return;
        }
        item.startTime2 = i > 0 ? track.get(i - 1).endTime : 0;
        item.endTime2 = i < track.size() - 1 ? track.get(i + 1).startTime : UnitConverter.toTime(getWidth());
    }

    @Override
    public void setSelected(TimedEffectItem item) {
        if (item != null) {
            selectedItem = item;
        }
        super.setSelected(item);
    }

    @Override
    public void onStickersReset() {
        selectedItem = null;
        invalidate();
    }

    @Override
    public void onEditStart() {
    }

    @Override
    public void onStickerFocused(StickerItem item) {
    }

    @Override
    public void onStickerAdded(StickerItem item) {
    }

    @Override
    public void onStickerChanged(StickerItem item) {
    }

    @Override
    public void onStickerDrawn(StickerItem item) {
    }
}
