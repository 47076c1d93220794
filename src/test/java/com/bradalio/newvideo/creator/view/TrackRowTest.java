package com.bradalio.newvideo.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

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

import app.editor.media.MusicSelection;
import app.editor.timeline.SoundTimeRange;
import app.editor.util.UnitConverter;

/** The music row on its own: placing, opening, dragging, scrolling and exporting its items. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TrackRowTest {
    private int oldUnitWidth;
    private Activity activity;
    private VideoMusic row;
    private int seeks;

    @Before
    public void setUp() {
        oldUnitWidth = UnitConverter.unitWidth;
        UnitConverter.unitWidth = 300; // 3000 ms = 300 px
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        row = new VideoMusic(activity);
        row.setListener(new VideoMusic.Listener() {
            @Override
            public void onMusicItemClick(SoundTimeRange item) {
            }

            @Override
            public void seekToCurrent() {
                seeks++;
            }

            @Override
            public void pausePlayer() {
            }
        });
    }

    @After
    public void tearDown() {
        UnitConverter.unitWidth = oldUnitWidth;
    }

    /** A new song at start ms, placed as the editor places it (x = its time plus offset 100). */
    private SoundTimeRange add(long start, long duration) {
        MusicSelection m = new MusicSelection();
        m.name = "song" + start;
        m.duration = duration;
        m.totalDuration = 60000;
        m.startTime = start;
        SoundTimeRange item = new SoundTimeRange(m, start, start + m.getDuration(), 100 + UnitConverter.toPixels(start), -1);
        row.addItem(item, item.speed, UnitConverter.toPixels(item.endTime - item.startTime));
        return item;
    }

    private long downTime;

    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
        }
        MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        row.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void itemsAtThePlayheadTakeTheFreeTracks() {
        SoundTimeRange later = add(9000, 3000);
        SoundTimeRange a = add(3000, 3000);
        SoundTimeRange b = add(3000, 12000);
        SoundTimeRange c = add(3000, 12000);
        assertEquals(400, a.speed, 0.01f);
        // a fits before the later song; b and c overlap it and go below, each on its own track.
        assertEquals(0, row.getTrackOf(later));
        assertEquals(0, row.getTrackOf(a));
        assertEquals(1, row.getTrackOf(b));
        assertEquals(2, row.getTrackOf(c));
        assertEquals(row.getTrackY(2), c.volume, 0.01f);
        // Three cover the playhead: the editor refuses a fourth there; after a, one track is free.
        assertEquals(3, row.getItemCountAt(4000));
        assertEquals(2, row.getItemCountAt(6000));
        // With no track free to its end, a new song ends where the next one on its track begins.
        SoundTimeRange d = add(6000, 9000);
        assertEquals(0, row.getTrackOf(d));
        assertEquals(9000, d.endTime);
        assertEquals(9000, d.sound.getEndTime());
    }

    @Test
    public void aTapOnAClosedRowClicksItAndItsSwipeScrollsTheTimeline() {
        final int[] forwarded = new int[1];
        row.setBro(new RecyclerView(activity) {
            @Override
            public boolean onTouchEvent(MotionEvent e) {
                forwarded[0]++;
                return true;
            }
        });
        row.setOnClickListener(v -> row.setOpen(true));
        add(0, 6000);
        float closedHeight = row.getLayoutHeight(activity);
        touch(MotionEvent.ACTION_DOWN, 150, 10);
        touch(MotionEvent.ACTION_UP, 150, 10);
        assertTrue(row.isOpen());
        assertTrue(row.getLayoutHeight(activity) > closedHeight);
        assertEquals(2, forwarded[0]);
        // The open music row keeps its touches for dragging, and a tap there clicks nothing.
        row.setOnClickListener(v -> row.setOpen(false));
        touch(MotionEvent.ACTION_DOWN, 150, 30);
        touch(MotionEvent.ACTION_UP, 150, 30);
        assertTrue(row.isOpen());
        assertEquals(2, forwarded[0]);
    }

    @Test
    public void aMusicDragToAnOverlapIsUndoneAndToAFreePlaceMovesIt() {
        row.setOpen(true);
        SoundTimeRange a = add(0, 6000);
        SoundTimeRange b = add(9000, 6000);
        float y = a.volume + 10;
        // Long press a, then drag it 600 px (6000 ms) right, over b.
        touch(MotionEvent.ACTION_DOWN, 200, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, 800, y);
        assertEquals(6000, a.startTime);
        touch(MotionEvent.ACTION_UP, 800, y);
        assertEquals(100, a.speed, 0.01f);
        assertEquals(0, a.startTime);
        assertEquals(0, a.sound.startTime);
        assertEquals(6000, a.endTime);
        assertEquals(0, row.getTrackOf(a));
        // The same move one track down is free: a moves there.
        touch(MotionEvent.ACTION_DOWN, 200, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(MotionEvent.ACTION_MOVE, 800, y + row.getTrackY(1) - row.getTrackY(0));
        touch(MotionEvent.ACTION_UP, 800, y + row.getTrackY(1) - row.getTrackY(0));
        assertEquals(1, row.getTrackOf(a));
        assertEquals(row.getTrackY(1), a.volume, 0.01f);
        assertEquals(6000, a.sound.startTime);
        assertEquals(12000, a.endTime);
        assertEquals(2, seeks);
        assertSame(b, row.firstTrack.get(0));
    }

    @Test
    public void itemsFollowTheTimelineScroll() {
        SoundTimeRange a = add(3000, 3000);
        row.setStartOffset(540);
        assertEquals(840, a.speed, 0.01f);
        row.offsetBy(-30);
        assertEquals(810, a.speed, 0.01f);
    }

    @Test
    public void getMusicsMarksEachSongPositionedOnItsTrack() {
        add(0, 6000);
        add(3000, 6000);
        List<MusicSelection> musics = row.getMusics();
        assertEquals(2, musics.size());
        assertTrue(musics.get(0).positioned);
        assertEquals(0, musics.get(0).trackPosition, 0f);
        assertEquals(1, musics.get(1).trackPosition, 0f);
    }
}
