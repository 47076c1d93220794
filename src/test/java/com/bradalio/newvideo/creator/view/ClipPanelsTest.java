/*
 * Exercises the trim panel (ClipView) and the single-clip panel (SingleView) of MainActivity with
 * clips made by EditorTestSupport. Each edit is checked against the clip's own fields, the
 * editor's mediaList, and the playback controller's indexes and total duration. Panels are opened
 * through the function menu or a timeline cell and driven by clicks and synthetic touches. Every
 * step idles the main looper so posted work has run before the assertions.
 * playOnAndCheckThePointer checks that the timeline scroll still tracks the player's position
 * after each kind of edit.
 */
package com.bradalio.newvideo.creator.view;

import static com.bradalio.newvideo.creator.EditorTestSupport.image;
import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;


import com.bradalio.newvideo.creator.EditorTestSupport;
import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.editor.MainPlaybackController;
import app.editor.media.ClipItem;
import app.editor.media.MediaClip;
import app.editor.media.TimeRange;
import app.editor.util.UnitConverter;
import app.util.FileUtil;

/** The trim and single-clip panels in the editor: their edits reach the clip list and the player. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipPanelsTest {
    /**
     * Set in each test by openEditor before any helper reads it.
     */
    private MainActivity editor;

    private MainPlaybackController player() {
        return MainActivity.getPlaybackController(editor);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks a child of the given panel by id, then runs the posted work.
     */
    private static void click(View panel, int id) {
        panel.findViewById(id).performClick();
        idle();
    }

    /** Drags on the trim panel's frame row from one ratio of the clip to another. */
    private void drag(float from, float to) {
        // The frame reserves handle pixels at each side, so ratio r maps to x = handle + r *
        // track; for a 400 px frame with 20 px handles, track is 360 and r = 0.2 gives x = 92.
        ClipFrame frame = editor.clipView.findViewById(R.id.clip_frame);
        int handle = editor.getResources().getDimensionPixelSize(R.dimen.clip_handle_width);
        float track = frame.getWidth() - 2 * handle, x = handle + from * track, x2 = handle + to * track;
        // One down, one move and one up at the same y with rising event times, so the frame sees a
        // single complete drag.
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x2, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x2, 10, 0));
        idle();
    }

    @Test
    public void trimKeepsTheRangeBetweenTheHandles() throws Exception {
        TimeRange clip = video("a", 10000);
        editor = openEditor(clip, video("b", 5000));
        EditorTestSupport.tapMenu(editor, MAINFUNC.TRIM);
        ClipView panel = editor.clipView;
        assertSame(panel, editor.currentOverlay);
        // The start handle moves from the left end to 0.2, then the end handle from the right end
        // to 0.6.
        drag(0, 0.2f);
        drag(1, 0.6f);
        // Another mode and back: the range chosen before is kept.
        click(panel, R.id.clip_mode_cut);
        click(panel, R.id.clip_mode_keep);
        click(panel, R.id.clip_confirm);

        // 0.2 and 0.6 of the 10 s clip keep 2000..6000 ms; with b's 5000 ms the list totals 4000 +
        // 5000 = 9000.
        assertEquals(2000, clip.startTime, 1);
        assertEquals(6000, clip.endTime, 1);
        assertEquals(9000, player().totalDuration, 2);
        // Confirm detaches the panel and clears the editor's current overlay.
        assertNull(panel.getParent());
        assertNull(editor.currentOverlay);
    }

    @Test
    public void cutAndSplitMakeTwoClipsOfOne() throws Exception {
        TimeRange a = video("a", 10000), b = video("b", 8000);
        // b starts 2000 ms in, so it plays 6000 ms.
        b.startTime = 2000;
        editor = openEditor(a, b);
        EditorTestSupport.tapMenu(editor, MAINFUNC.TRIM);
        click(editor.clipView, R.id.clip_mode_cut); // 0.25..0.75 goes
        click(editor.clipView, R.id.clip_confirm);

        // The cut keeps a at 0..2500 and inserts a new clip for 7500..10000 right after it at
        // index 1; the total is 2500 + 2500 + 6000 = 11000.
        TimeRange a2 = (TimeRange) editor.mediaList.get(1);
        assertNotSame(a, a2);
        assertEquals(2500, a.endTime);
        assertEquals(7500, a2.startTime);
        assertEquals(10000, a2.endTime);
        assertEquals(1, player().indexOf(a2));
        assertEquals(11000, player().totalDuration);

        // Split b inside its trim; the point cannot leave an empty part.
        player().seekToIndex(2);
        EditorTestSupport.tapMenu(editor, MAINFUNC.TRIM);
        click(editor.clipView, R.id.clip_mode_split);
        // Drags the split point from the middle of b to the left end of the frame.
        drag(0.5f, 0);
        click(editor.clipView, R.id.clip_confirm);

        // b2 is at index 3, after a, a2 and b; it ends at b's old 8000 and starts where b now
        // ends, so the split removes no time and the total stays 11000.
        TimeRange b2 = (TimeRange) editor.mediaList.get(3);
        assertEquals(2000, b.startTime);
        assertTrue(b.getDuration() > 0);
        assertEquals(b.endTime, b2.startTime);
        assertEquals(8000, b2.endTime);
        assertEquals(3, player().indexOf(b2));
        assertEquals(11000, player().totalDuration);
    }

    /** Plays on for {@code ms}, then the pointer stands where the player is, and the list is drawn there. */
    private void playOnAndCheckThePointer(long ms) {
        // Taps the surface only while the player is paused, so a player that is already running is
        // not tapped again.
        if (!player().isPlaying()) {
            editor.findViewById(R.id.video_surface).performClick();
        }
        // Advances the looper's clock by ms, running the player's scheduled updates in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        // One unitWidth stands for 3000 ms, so, for example, 4500 ms with a unitWidth of 100 gives
        // x = 150; both the editor's recorded offset and the RecyclerView's actual scroll must
        // equal it.
        int x = (int) (player().currentPosition / 3000f * UnitConverter.unitWidth);
        assertEquals(x, editor.scrollOffset);
        assertEquals(x, editor.timelineRecycler.computeHorizontalScrollOffset());
    }

    @Test
    public void thePointerFollowsThePlayerAfterEachClipEdit() throws Exception {
        MediaClip still = image("i", 3000);
        editor = openEditor(video("v", 7000), still);
        // Each edit below (cut, split, image duration, copy and delete) is followed by more
        // playback to check that the pointer keeps following.
        playOnAndCheckThePointer(1100);
        EditorTestSupport.tapMenu(editor, MAINFUNC.TRIM);
        click(editor.clipView, R.id.clip_mode_cut);
        click(editor.clipView, R.id.clip_confirm);
        playOnAndCheckThePointer(1000);
        EditorTestSupport.tapMenu(editor, MAINFUNC.TRIM);
        click(editor.clipView, R.id.clip_mode_split);
        click(editor.clipView, R.id.clip_confirm);
        playOnAndCheckThePointer(500);

        player().seekToIndex(editor.mediaList.indexOf(still));
        EditorTestSupport.tapMenu(editor, MAINFUNC.TRIM);
        ((SeekBar) editor.clipView.findViewById(R.id.clip_seek)).setProgress(50);
        click(editor.clipView, R.id.clip_confirm);
        playOnAndCheckThePointer(500);

        // Tapping the first timeline cell opens the single-clip panel; a copy followed by a delete
        // leaves the list at the same length.
        editor.timelineRecycler.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        click(editor.singleView, R.id.single_copy);
        click(editor.singleView, R.id.single_delete);
        click(editor.singleView, R.id.single_close);
        // Paused after the edits: the labels tell the list's position and length.
        assertEquals(FileUtil.formatTime(player().currentPosition), ((TextView) editor.findViewById(R.id.main_current_ms)).getText().toString());
        // The total label is asserted as "0:08" after these edits.
        assertEquals("0:08", ((TextView) editor.findViewById(R.id.main_total_ms)).getText().toString());
        playOnAndCheckThePointer(500);
    }

    @Test
    public void anImageGetsItsDurationButNotZero() throws Exception {
        MediaClip image = image("i", 3000);
        editor = openEditor(video("v", 4000), image);
        player().seekToIndex(1);
        EditorTestSupport.tapMenu(editor, MAINFUNC.TRIM);
        ClipView panel = editor.clipView;
        SeekBar bar = panel.findViewById(R.id.clip_seek);
        // The 3000 ms image opens with its bar at 30.
        assertEquals(30, bar.getProgress());

        // Progress 0 is refused with a toast; the duration stays 3000 and the same panel stays
        // open.
        bar.setProgress(0);
        click(panel, R.id.clip_confirm);
        assertEquals("image duration is at least 1s", ShadowToast.getTextOfLatestToast());
        assertEquals(3000, image.duration);
        assertSame(panel, editor.clipView);

        // 75 gives 7000 ms; with the 4000 ms video the total is 11000.
        bar.setProgress(75);
        click(panel, R.id.clip_confirm);
        assertEquals(7000, image.duration);
        assertEquals(11000, player().totalDuration);
    }

    @Test
    public void theSingleClipPanelEditsTheClipAndTheList() throws Exception {
        TimeRange a = video("a", 6000), b = video("b", 3000);
        editor = openEditor(a, b, image("c", 3000));
        TextView total = editor.findViewById(R.id.main_total_ms);
        // 6000 + 3000 + 3000 ms shows as 0:12.
        assertEquals("0:12", total.getText().toString());
        // The timeline's third cell is b's.
        editor.timelineRecycler.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        SingleView panel = editor.singleView;
        assertSame(panel, editor.currentOverlay);
        // Opening a clip's panel also makes it the player's current media.
        assertSame(b, player().getCurrentMedia());

        SeekBar speed = panel.findViewById(R.id.single_speed);
        // setProgress alone does not apply the speed, so onStopTrackingTouch is called by hand, as
        // a finger lift would; speed 0.5 doubles b to 6000 ms, giving 6000 + 6000 + 3000 = 15000.
        speed.setProgress(50);
        shadowOf(speed).getOnSeekBarChangeListener().onStopTrackingTouch(speed);
        idle();
        assertEquals(0.5f, b.speed, 0);
        assertEquals(15000, player().totalDuration);

        click(panel, R.id.single_flip);
        click(panel, R.id.single_rotate);
        // After one flip and one rotate, flipped is set and the rotation is 270.
        assertTrue(b.flipped);
        assertEquals(270, b.rotation);

        // The copy is inserted at index 2, right after b, and its getValue reads b's speed of 0.5.
        click(panel, R.id.single_copy);
        ClipItem copy = editor.mediaList.get(2);
        assertNotSame(b, copy);
        assertEquals(0.5f, copy.getValue(), 0);
        assertEquals(2, player().indexOf(copy));

        // Swap exchanges b with the copy after it, moving b to index 2.
        click(panel, R.id.single_swap);
        assertSame(b, editor.mediaList.get(2));
        assertEquals(2, player().indexOf(b));

        // The delete removes b from both the list and the player; of the three deletes that
        // follow, the ones that would empty the list are refused with a toast, leaving one clip.
        click(panel, R.id.single_delete);
        assertFalse(editor.mediaList.contains(b));
        assertEquals(-1, player().indexOf(b));
        click(panel, R.id.single_delete);
        click(panel, R.id.single_delete);
        click(panel, R.id.single_delete);
        assertEquals(1, editor.mediaList.size());
        assertEquals("can not delete media any more", ShadowToast.getTextOfLatestToast());

        // Close clears editor.singleView and detaches the panel.
        click(panel, R.id.single_close);
        assertNull(editor.singleView);
        assertNull(panel.getParent());
    }
}
