package com.bradalio.newvideo.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.glide.StickerAnchor;
import app.editor.glide.StickerCanvasController;
import app.editor.media.MusicSelection;
import app.editor.model.TimedSticker;
import app.editor.sticker.canvas.model.StickerItem;
import app.editor.timeline.SoundTimeRange;
import app.editor.timeline.TimedEffectItem;
import app.editor.timeline.TimedStickerItem;
import app.editor.util.UnitConverter;

import com.bradalio.newvideo.creator.lib.sticker.drawonview.MvStickerCanvasView;

/** The rows on their own: placing, dragging, trimming and exporting items; canvas deletes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackRowTest implements EffectLayout.IEffectInterface, VideoMusic.Listener {
    private int oldUnitWidth;
    private Activity activity;
    private VideoMusic row;
    private int seeks;
    private int hides;
    private long downTime;
    private int forwarded;

    // The editor: time 0 sits at x 100.
    @Override public float toScreenX(float x) { return x + 100; }
    @Override public float toTimelineX(float x) { return x - 100; }
    @Override public float hideEmptyLayouts() { hides++; return 0; }
    @Override public void onMusicItemClick(SoundTimeRange item) { }
    @Override public void seekToCurrent() { seeks++; }
    @Override public void pausePlayer() { }

    @Before
    public void setUp() {
        oldUnitWidth = UnitConverter.unitWidth;
        UnitConverter.unitWidth = 300; // 3000 ms = 300 px
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        row = new VideoMusic(activity);
        row.setListener(this);
    }

    @After
    public void tearDown() {
        UnitConverter.unitWidth = oldUnitWidth;
    }

    /** A new song at start ms, placed as the editor places it. */
    private SoundTimeRange add(long start, long duration) {
        MusicSelection m = new MusicSelection();
        m.duration = duration;
        m.totalDuration = 60000;
        m.startTime = start;
        SoundTimeRange item = new SoundTimeRange(m, start, start + m.getDuration(), toScreenX(UnitConverter.toPixels(start)), -1);
        row.addItem(item, item.speed, UnitConverter.toPixels(item.endTime - item.startTime));
        return item;
    }

    private static TimedSticker sticker(int id) {
        TimedSticker t = new TimedSticker();
        t.id = id;
        t.sticker = new StickerItem(720);
        t.sticker.id = id;
        return t;
    }

    private void touch(View view, int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void itemsAtThePlayheadTakeTheFreeTracks() {
        SoundTimeRange later = add(9000, 3000);
        SoundTimeRange a = add(3000, 3000);
        SoundTimeRange b = add(3000, 12000);
        SoundTimeRange c = add(3000, 12000);
        // a fits before the later song; b and c overlap it and go below, each on its own track.
        assertEquals(0, row.getTrackOf(later));
        assertEquals(0, row.getTrackOf(a));
        assertEquals(1, row.getTrackOf(b));
        assertEquals(2, row.getTrackOf(c));
        assertEquals(row.getTrackY(2), c.volume, 0.01f);
        // Three cover the playhead (the editor refuses a fourth); after a ends, one track is free.
        assertEquals(3, row.getItemCountAt(4000));
        assertEquals(2, row.getItemCountAt(6000));
        // With no track free to its end, a new song ends where the next one on its track begins.
        SoundTimeRange d = add(6000, 9000);
        assertEquals(0, row.getTrackOf(d));
        assertEquals(9000, d.endTime);
        assertEquals(9000, d.sound.getEndTime());
    }

    @Test
    public void aMusicDragToAnOverlapIsUndoneAndToAFreePlaceMovesIt() {
        row.setOpen(true);
        SoundTimeRange a = add(0, 6000);
        SoundTimeRange b = add(9000, 6000);
        float y = a.volume + 10;
        float below = y + row.getTrackY(1) - row.getTrackY(0);
        // Long press a, then drag it 600 px (6000 ms) right, over b.
        touch(row, MotionEvent.ACTION_DOWN, 200, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(row, MotionEvent.ACTION_MOVE, 800, y);
        assertEquals(6000, a.startTime);
        touch(row, MotionEvent.ACTION_UP, 800, y);
        assertEquals(100, a.speed, 0.01f);
        assertEquals(0, a.sound.startTime);
        assertEquals(6000, a.endTime);
        assertEquals(0, row.getTrackOf(a));
        // The same move one track down is free: a moves there.
        touch(row, MotionEvent.ACTION_DOWN, 200, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(row, MotionEvent.ACTION_MOVE, 800, below);
        touch(row, MotionEvent.ACTION_UP, 800, below);
        assertEquals(1, row.getTrackOf(a));
        assertEquals(row.getTrackY(1), a.volume, 0.01f);
        assertEquals(6000, a.sound.startTime);
        assertEquals(12000, a.endTime);
        assertEquals(2, seeks);
        assertSame(b, row.firstTrack.get(0));
    }

    @Test
    public void getMusicsMarksEachSongPositionedOnItsTrack() {
        add(0, 6000);
        add(3000, 6000);
        List<MusicSelection> musics = row.getMusics();
        assertTrue(musics.get(0).positioned);
        assertEquals(0, musics.get(0).trackPosition, 0f);
        assertEquals(1, musics.get(1).trackPosition, 0f);
    }

    @Test
    public void trimKeepsOneSecondAndStaysBetweenTheNeighbours() {
        VideoSticker row = new VideoSticker(activity);
        row.setIEffectInterface(this);
        row.setTimelineList(new RecyclerView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                forwarded++;
                return true;
            }
        });
        row.setOpen(true);
        row.layout(0, 0, 4000, 300);
        long[] starts = {0, 6000, 14000};
        long[] ends = {3000, 12000, 20000};
        for (int i = 0; i < 3; i++) {
            // Restored items: volume 0 is track 0.
            row.addItem(new TimedStickerItem(sticker(i), starts[i], ends[i], toScreenX(UnitConverter.toPixels(starts[i])), 0));
        }
        TimedStickerItem item = row.items.get(1);
        float y = item.volume + 10;
        // A tap selects the item (x 700..1300); the open row still scrolls the timeline.
        touch(row, MotionEvent.ACTION_DOWN, 800, y);
        touch(row, MotionEvent.ACTION_UP, 800, y);
        assertSame(item, row.selectedItem);
        assertEquals(2, forwarded);
        // Its left handle, dragged to 1000 ms, stops at the previous item's end; the timeline holds.
        touch(row, MotionEvent.ACTION_DOWN, 690, y);
        assertFalse(row.isScrollable());
        touch(row, MotionEvent.ACTION_MOVE, 200, y);
        assertEquals(3000, item.range.startTime);
        assertEquals(400, item.speed, 0.01f);
        // Dragged to 11500 ms, it keeps 1000 ms before the end.
        touch(row, MotionEvent.ACTION_MOVE, 1250, y);
        touch(row, MotionEvent.ACTION_UP, 1250, y);
        assertEquals(11000, item.startTime);
        // The right handle stops at the next item's start.
        touch(row, MotionEvent.ACTION_DOWN, 1300, y);
        touch(row, MotionEvent.ACTION_MOVE, 2000, y);
        touch(row, MotionEvent.ACTION_UP, 2000, y);
        assertEquals(14000, item.endTime);
        assertEquals(14000, item.range.endTime);
        assertEquals(2, forwarded);
    }

    @Test
    public void anOpenRowDrawsATallStickersThumbnailInsideItsArea() {
        VideoSticker row = new VideoSticker(activity);
        row.setIEffectInterface(this);
        row.setOpen(true);
        TimedSticker tall = sticker(1);
        tall.sticker.setBitmap(Bitmap.createBitmap(10, 40, Bitmap.Config.ARGB_8888));
        TimedStickerItem item = new TimedStickerItem(tall, 0, 3000, 100, 0);
        row.addItem(item);
        Rect[] thumbnail = new Rect[1];
        row.drawItem(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                thumbnail[0] = new Rect(dst);
            }
        }, item);
        assertTrue(thumbnail[0].toShortString(), thumbnail[0].bottom <= item.volume + row.areaHeight);
    }

    @Test
    public void theTextRowFollowsTheCanvasSelectionAndDeletes() {
        VideoTxt row = new VideoTxt(activity);
        row.setIEffectInterface(this);
        StickerCanvasController control = new StickerCanvasController(new MvStickerCanvasView(activity));
        control.anchor = new StickerAnchor();
        row.setStickerControl(control);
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
        // A selected sticker that is not a text on this row: deleting it leaves the texts alone.
        control.onStickerSelected(items[0].range.sticker);
        control.onStickerSelected(sticker(9).sticker);
        assertNull(row.selectedItem);
        control.onStickerCleared();
        assertEquals(2, row.getCount());
        // Deleting a selected text removes its item and its anchor entry; an empty row hides.
        control.onStickerSelected(items[0].range.sticker);
        control.onStickerCleared();
        assertEquals(1, control.anchor.getCount());
        assertEquals(0, hides);
        control.onStickerSelected(items[1].range.sticker);
        control.onStickerCleared();
        assertEquals(0, row.getCount());
        assertEquals(1, hides);
    }
}
