package com.bradalio.newvideo.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.glide.StickerAnchor;
import app.editor.glide.StickerCanvasController;
import app.editor.model.TimedSticker;
import app.editor.sticker.canvas.model.StickerItem;
import app.editor.timeline.TimedEffectItem;
import app.editor.timeline.TimedStickerItem;
import app.editor.util.UnitConverter;

import com.bradalio.newvideo.creator.lib.sticker.drawonview.MvStickerCanvasView;

/** The sticker and text rows: trimming an item, and following the canvas's selection and deletes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerRowTest {
    /** Time 0 sits at x 100, as the editor's toScreenX would put it. */
    private final EffectLayout.IEffectInterface editor = new EffectLayout.IEffectInterface() {
        @Override
        public float toScreenX(float x) {
            return x + 100;
        }

        @Override
        public float toTimelineX(float x) {
            return x - 100;
        }

        @Override
        public float hideEmptyLayouts() {
            hides++;
            return 0;
        }
    };
    private int hides;
    private int oldUnitWidth;
    private Activity activity;
    private long downTime;

    @Before
    public void setUp() {
        oldUnitWidth = UnitConverter.unitWidth;
        UnitConverter.unitWidth = 300; // 3000 ms = 300 px
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        UnitConverter.unitWidth = oldUnitWidth;
    }

    private static TimedSticker sticker(int id) {
        TimedSticker t = new TimedSticker();
        t.id = id;
        t.sticker = new StickerItem(720);
        t.sticker.id = id;
        return t;
    }

    private void touch(View row, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        row.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void trimKeepsOneSecondAndStaysBetweenTheNeighbours() {
        VideoSticker row = new VideoSticker(activity);
        row.setIEffectInterface(editor);
        final int[] forwarded = new int[1];
        row.setBro(new RecyclerView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                forwarded[0]++;
                return true;
            }
        });
        row.setOpen(true);
        row.layout(0, 0, 4000, 300);
        long[][] times = {{0, 3000}, {6000, 12000}, {14000, 20000}};
        TimedStickerItem[] items = new TimedStickerItem[3];
        for (int i = 0; i < 3; i++) {
            // Restored items: volume 0 is track 0.
            items[i] = new TimedStickerItem(sticker(i), times[i][0], times[i][1], 100 + UnitConverter.toPixels(times[i][0]), 0);
            row.addItem(items[i]);
        }
        TimedStickerItem item = items[1];
        float y = item.volume + 10;
        // A tap selects the item (x 700..1300); the open row still scrolls the timeline.
        touch(row, MotionEvent.ACTION_DOWN, 800, y);
        touch(row, MotionEvent.ACTION_UP, 800, y);
        assertSame(item, row.selectedItem);
        assertEquals(2, forwarded[0]);
        // Its left handle, dragged to 1000 ms, stops at the previous item's end.
        touch(row, MotionEvent.ACTION_DOWN, 690, y);
        assertFalse(row.isScrollable());
        touch(row, MotionEvent.ACTION_MOVE, 200, y);
        assertEquals(3000, item.startTime);
        assertEquals(3000, item.range.startTime);
        assertEquals(400, item.speed, 0.01f);
        // Dragged to 11500 ms, it keeps 1000 ms before the end.
        touch(row, MotionEvent.ACTION_MOVE, 1250, y);
        touch(row, MotionEvent.ACTION_UP, 1250, y);
        assertEquals(11000, item.startTime);
        assertEquals(1200, item.speed, 0.01f);
        // The right handle stops at the next item's start.
        touch(row, MotionEvent.ACTION_DOWN, 1300, y);
        touch(row, MotionEvent.ACTION_MOVE, 2000, y);
        touch(row, MotionEvent.ACTION_UP, 2000, y);
        assertEquals(14000, item.endTime);
        assertEquals(14000, item.range.endTime);
        assertEquals(2, forwarded[0]);
        assertTrue(row.isScrollable());
    }

    @Test
    public void theTextRowFollowsTheCanvasSelectionAndDeletes() {
        VideoTxt row = new VideoTxt(activity);
        row.setIEffectInterface(editor);
        StickerCanvasController control = new StickerCanvasController(new MvStickerCanvasView(activity));
        control.anchor = new StickerAnchor();
        row.setStickerConrol(control);
        TimedEffectItem[] items = new TimedEffectItem[2];
        for (int i = 0; i < 2; i++) {
            TimedSticker t = sticker(i + 1);
            control.anchor.add(t);
            // Draft texts on tracks 2 and 0.
            items[i] = new TimedEffectItem(t, 0, 5000, 100, 2 - 2 * i);
            row.addItem(items[i]);
        }
        assertEquals(2, row.getTrackPosition(1), 0f);
        assertEquals(0, row.getTrackPosition(2), 0f);
        assertEquals(-1, row.getTrackPosition(3), 0f);

        control.onStickerSelected(items[0].range.sticker);
        assertSame(items[0], row.selectedItem);
        // A sticker that is not a text on this row: deleting it leaves the texts alone.
        control.onStickerSelected(sticker(9).sticker);
        assertNull(row.selectedItem);
        control.onStickerCleared();
        assertEquals(2, row.getCount());
        // Deleting the selected text removes its item and its anchor entry; an empty row hides.
        control.onStickerSelected(items[0].range.sticker);
        control.onStickerCleared();
        assertEquals(1, row.getCount());
        assertEquals(1, control.anchor.getCount());
        assertEquals(0, hides);
        control.onStickerSelected(items[1].range.sticker);
        control.onStickerCleared();
        assertEquals(0, row.getCount());
        assertEquals(1, hides);
    }
}
