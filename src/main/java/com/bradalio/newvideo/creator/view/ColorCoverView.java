/*
 * Paints one coloured bar per cover over a strip. Each bar runs from the cover's start time to its
 * end time, scaled by the total duration onto coverWidth pixels, and is coverHeight pixels tall.
 * The width and height come through the static setters, and onSizeChanged hands its work to a
 * posted task. The covers survive saved instance state through SavedState, which parcels each
 * Cover as two longs and an int.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import app.editor.effect.ColorCoverManager;
import app.editor.timeline.ColorCoverParcelCreator;
import app.editor.timeline.ColorCoverSizeTask;

import java.util.ArrayList;

/**
 * Lies over the effect strip and marks in colour where the effects lie: each cover spans its time
 * of the total duration across the view's width.
 */
public class ColorCoverView extends View {
    private final Paint paint = new Paint();
    private ArrayList<Cover> covers = new ArrayList<>();
    private long totalDuration;
    private int coverWidth;
    private int coverHeight;

    public ColorCoverView(Context context) {
        super(context);
    }

    public ColorCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the manager's covers over a strip of {@code totalDuration} ms. */
    public void setCovers(ColorCoverManager manager, long totalDuration) {
        // This keeps the manager's own list, not a copy. Later changes to that list show on the
        // next redraw, and a restore's clear and refill act on this same list.
        covers = manager.covers;
        this.totalDuration = totalDuration;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posting runs the task later on the UI thread, after the current layout pass rather than
        // inside it.
        post(new ColorCoverSizeTask(this));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This guards the division in the loop below; until a positive duration is set, nothing is
        // drawn.
        if (totalDuration <= 0) {
            return;
        }
        for (Cover cover : covers) {
            paint.setColor(cover.color);
            // With coverWidth 1000 and a total of 20000 ms, a cover from 5000 to 7000 ms spans x
            // 250 to 350. The float cast keeps fractional pixels that long division would drop.
            canvas.drawRect(coverWidth * (float) cover.startTime / totalDuration, 0,
                    coverWidth * (float) cover.endTime / totalDuration, coverHeight, paint);
        }
    }

    /**
     * Each setter invalidates, so the bars are redrawn at the new size.
     */
    public static void setCoverWidth(ColorCoverView view, int width) {
        view.coverWidth = width;
        view.invalidate();
    }

    public static void setCoverHeight(ColorCoverView view, int height) {
        view.coverHeight = height;
        view.invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // This copies the list, so the saved state holds the covers as they are at save time.
        state.covers = new ArrayList<>(covers);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having come from onSaveInstanceState above.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Clearing first makes the restored covers replace the current ones instead of adding to
        // them.
        covers.clear();
        covers.addAll(saved.covers);
        invalidate();
    }

    /** One mark: an effect's time (ms) and colour. */
    public static class Cover implements Parcelable {
        public long startTime;
        public long endTime;
        public int color;

        public Cover(long startTime, long endTime, int color) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.color = color;
        }

        /**
         * The reads must follow the order writeToParcel writes in: start, end, then colour.
         */
        protected Cover(Parcel in) {
            startTime = in.readLong();
            endTime = in.readLong();
            color = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeInt(color);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Cover> CREATOR = new Creator<Cover>() {
            @Override
            public Cover createFromParcel(Parcel in) {
                return new Cover(in);
            }

            @Override
            public Cover[] newArray(int size) {
                return new Cover[size];
            }
        };
    }

    /** The view's covers across a configuration change. */
    public static class SavedState extends BaseSavedState {
        public ArrayList<Cover> covers;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        public SavedState(Parcel source) {
            super(source);
            // This reads back the list that writeToParcel stored with writeTypedList, using
            // Cover's CREATOR for each element.
            covers = source.createTypedArrayList(Cover.CREATOR);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeTypedList(covers);
        }

        @SuppressWarnings("unchecked")
        public static final Creator<SavedState> CREATOR = new ColorCoverParcelCreator();
    }
}
