package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.model.TimedSticker;
import app.editor.timeline.StartTimeComparator;
import app.editor.timeline.TimeRange;
import app.editor.timeline.TimedStickerItem;
import app.editor.util.UnitConverter;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A track row under the editor's timeline. It holds timed items on three sub-tracks, whose ranges
 * on one track do not overlap, and draws them in step with the timeline list: an item's speed is
 * its x on the row (time 0 sits at startOffset) and its volume the y of its track. A closed row
 * draws each item as a thin line, an open one as a block. A tap on a closed row performs the
 * view's click (the editor opens the row); touches on an open row go to the item hooks, a long
 * press to onLongPress. While isScrollable() the row's touches also scroll the timeline list.
 * Items are kept in x order (StartTimeComparator), which is their time order.
 */
public abstract class EffectLayout<T extends TimeRange> extends View {
    public List<T> items = new ArrayList<>();
    public List<T> firstTrack = new ArrayList<>();
    public List<T> secondTrack = new ArrayList<>();
    public List<T> thirdTrack = new ArrayList<>();
    public boolean open;
    public IEffectInterface layoutListener;
    public RecyclerView timelineList;
    public int startOffset;
    public float closedTrackHeight;
    public float openTrackHeight;
    public float trackGap;
    public GestureDetector detector;
    public T touchedItem;
    public boolean tapped;
    public boolean forwarding;

    public EffectLayout(Context context) {
        super(context);
        setup(context);
    }

    public EffectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public EffectLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(context);
    }

    private void setup(Context context) {
        closedTrackHeight = context.getResources().getDimension(R.dimen.effect_view_line_height);
        openTrackHeight = context.getResources().getDimension(R.dimen.effect_view_area_height);
        trackGap = FileUtil.dpToPx(context, 4.0F);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tapped = true;
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                EffectLayout.this.onLongPress();
            }
        });
        // Each tap counts on its own: no double taps.
        detector.setOnDoubleTapListener(null);
        initPaint(context);
    }

    /** Sets up the subclass's paint and sizes; runs inside the constructor. */
    public abstract void initPaint(Context context);

    public abstract void drawItem(Canvas canvas, T item);

    /** A finger went down on item (null: on no item). */
    public void onItemTouchDown(T item, MotionEvent event) {
    }

    /** The finger went up; item is the tapped item, null after a move or a long press. */
    public void onItemTouchUp(T item, MotionEvent event) {
    }

    public void onDragMove(MotionEvent event) {
    }

    public void onLongPress() {
    }

    /** The gesture was cancelled. */
    public void resetDrag(MotionEvent event) {
    }

    /** Whether the row's touches may scroll the timeline; read when a finger goes down. */
    public boolean isScrollable() {
        return true;
    }

    public void setSelected(T item) {
        invalidate();
    }

    public void setTimelineList(RecyclerView timelineList) {
        this.timelineList = timelineList;
    }

    public void setIEffectInterface(IEffectInterface listener) {
        layoutListener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
        showItems();
        requestLayout();
    }

    /** The row's height in its state: three tracks with a gap around each. */
    public float getLayoutHeight(Context context) {
        return 3 * getTrackPitch() + trackGap;
    }

    private float getTrackPitch() {
        return (open ? openTrackHeight : closedTrackHeight) + trackGap;
    }

    /** The top y of a track 0..2, or -1 for no track. */
    public float getTrackY(int track) {
        return track >= 0 && track < 3 ? trackGap + track * getTrackPitch() : -1;
    }

    /** The track at y, 0..2. */
    public int getTrackIndex(float y) {
        return Math.max(0, Math.min(2, (int) Math.floor(y / getTrackPitch())));
    }

    /** The lowest y a dragged item may reach: the bottom of the last track. */
    public float getMaxDragY(Context context) {
        return getTrackY(2) + (open ? openTrackHeight : closedTrackHeight);
    }

    public List<T> getTrack(int track) {
        return track == 0 ? firstTrack : track == 1 ? secondTrack : track == 2 ? thirdTrack : null;
    }

    /** The track index holding item, -1 if none. */
    public int getTrackOf(T item) {
        for (int i = 0; i < 3; i++) {
            if (getTrack(i).contains(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The track index of the item showing the sticker with this id, -1 if none. */
    public float getTrackPosition(int stickerId) {
        for (T item : items) {
            TimedSticker range = item instanceof TimedStickerItem ? ((TimedStickerItem) item).range : null;
            if (range != null && range.id == stickerId) {
                return getTrackOf(item);
            }
        }
        return -1;
    }

    public int getCount() {
        return items.size();
    }

    public List<T> getItemsCopy() {
        return new ArrayList<>(items);
    }

    public float getItemWidth(T item) {
        return UnitConverter.toPixels(item.endTime - item.startTime);
    }

    /** How many items cover the time ms. */
    public int getItemCountAt(long ms) {
        int count = 0;
        for (T item : items) {
            if (item.startTime <= ms && ms < item.endTime) {
                count++;
            }
        }
        return count;
    }

    /** Adds a restored item: its volume holds its track index, -1 lets the row choose. */
    public void addItem(T item) {
        int track = (int) item.volume;
        place(item, track >= 0 && track < 3 ? track : findFreeTrack(item));
    }

    /**
     * Adds a new item at x left on a free track. An item of no width gets its default width; a
     * later item on that track ends it where that one begins.
     */
    public void addItem(T item, float left, float width) {
        if (width <= 0) {
            item.setEndTime(item.startTime + UnitConverter.toTime(item.getDefaultWidth(getContext())));
        }
        item.speed = left;
        int track = findFreeTrack(item);
        for (T other : getTrack(track)) {
            if (other.startTime > item.startTime && other.startTime < item.endTime) {
                item.setEndTime(other.startTime);
            }
        }
        place(item, track);
    }

    /** The first track where item fits whole, else the first with nothing at its start. */
    private int findFreeTrack(T item) {
        int startFree = -1;
        for (int i = 0; i < 3; i++) {
            boolean fits = true;
            boolean atStart = false;
            for (T other : getTrack(i)) {
                fits &= other.endTime <= item.startTime || other.startTime >= item.endTime;
                atStart |= other.startTime <= item.startTime && item.startTime < other.endTime;
            }
            if (fits) {
                return i;
            }
            if (!atStart && startFree < 0) {
                startFree = i;
            }
        }
        return Math.max(startFree, 0);
    }

    private void place(T item, int track) {
        item.volume = getTrackY(track);
        getTrack(track).add(item);
        items.add(item);
        sortItems();
        invalidate();
    }

    public void removeItem(T item) {
        items.remove(item);
        firstTrack.remove(item);
        secondTrack.remove(item);
        thirdTrack.remove(item);
        invalidate();
    }

    /** Puts every item on its track's y for the row's state and redraws. */
    public void showItems() {
        for (int i = 0; i < 3; i++) {
            for (T item : getTrack(i)) {
                item.volume = getTrackY(i);
            }
        }
        invalidate();
    }

    @SuppressWarnings("unchecked")
    private void sortItems() {
        StartTimeComparator comparator = new StartTimeComparator(this);
        Collections.sort(items, comparator);
        Collections.sort(firstTrack, comparator);
        Collections.sort(secondTrack, comparator);
        Collections.sort(thirdTrack, comparator);
    }

    /** Places time 0 at x offset. */
    public void setStartOffset(int offset) {
        startOffset = offset;
        for (T item : items) {
            item.speed = offset + UnitConverter.toPixels(item.startTime);
        }
        invalidate();
    }

    /** Moves everything by dx, as the timeline list scrolls. */
    public void offsetBy(int dx) {
        startOffset += dx;
        for (T item : items) {
            item.speed += dx;
        }
        invalidate();
    }

    private T findItemAt(float x, float y) {
        if (!open) {
            return null;
        }
        for (int i = items.size() - 1; i >= 0; i--) {
            T item = items.get(i);
            if (x >= item.speed && x < item.speed + getItemWidth(item) && y >= item.volume && y < item.volume + openTrackHeight) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) getLayoutHeight(getContext()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (T item : items) {
            drawItem(canvas, item);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            tapped = false;
            touchedItem = findItemAt(event.getX(), event.getY());
            if (open) {
                onItemTouchDown(touchedItem, event);
            }
            forwarding = timelineList != null && isScrollable();
        }
        detector.onTouchEvent(event);
        // A closed row only opens on a tap and scrolls the timeline; the item hooks need it open.
        if (action == MotionEvent.ACTION_MOVE && open) {
            onDragMove(event);
        } else if (action == MotionEvent.ACTION_UP) {
            if (tapped && !open) {
                performClick();
            } else if (open) {
                onItemTouchUp(tapped ? touchedItem : null, event);
            }
            touchedItem = null;
            sortItems();
        } else if (action == MotionEvent.ACTION_CANCEL) {
            resetDrag(event);
        }
        if (forwarding) {
            timelineList.onTouchEvent(event);
        }
        return true;
    }

    /** What a row asks of the editor. */
    public interface IEffectInterface {
        /** A timeline x (px from time 0) to the row's x. */
        float toScreenX(float x);

        /** A row x to the timeline x, the inverse of toScreenX. */
        float toTimelineX(float x);

        /** Hides the rows left with no items. */
        float hideEmptyLayouts();
    }
}
