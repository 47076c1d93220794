package com.bradalio.newvideo.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.editor.media.ClipItem;
import app.editor.media.MediaClip;
import app.editor.media.TimeRange;

/** The trim panel: keep a range, cut out the middle, split, and an image's duration. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClipViewTest {
    private Activity activity;
    private ClipView view;
    /** What the panel told the editor, in order. */
    private final List<String> calls = new ArrayList<>();
    private ClipItem added;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private TimeRange video(long start, long end) {
        TimeRange clip = new TimeRange();
        clip.path = "/sdcard/none.mp4";
        clip.sourceDuration = 10000;
        clip.startTime = start;
        clip.endTime = end;
        return clip;
    }

    private void open(ClipItem clip) {
        view = new ClipView(activity, clip);
        view.setListener(new ClipView.Listener() {
            @Override
            public void onMediaChanged(ClipItem c) {
                calls.add("changed");
            }

            @Override
            public void onClipViewClosed() {
                calls.add("closed");
            }

            @Override
            public void onInsertMedia(ClipItem old, ClipItem neu) {
                assertSame(clip, old);
                added = neu;
                calls.add("inserted");
            }
        });
        view.init();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view,
                new FrameLayout.LayoutParams(-1, -2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags on the frame row from one ratio of the clip to another. */
    private void drag(float from, float to) {
        ClipFrame frame = view.findViewById(R.id.clip_frame);
        int handle = activity.getResources().getDimensionPixelSize(R.dimen.clip_handle_width);
        float track = frame.getWidth() - 2 * handle;
        long t = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, handle + from * track, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, handle + to * track, 10, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, handle + to * track, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void keepsTheRangeBetweenTheHandles() {
        TimeRange clip = video(0, 10000);
        open(clip);
        drag(0, 0.2f);
        drag(1, 0.6f);
        // Another mode and back: the kept range is the one chosen before.
        click(R.id.clip_mode_cut);
        click(R.id.clip_mode_keep);
        click(R.id.clip_confirm);

        assertEquals(2000, clip.startTime, 1);
        assertEquals(6000, clip.endTime, 1);
        assertEquals(4000, clip.getDuration(), 2);
        assertEquals(List.of("closed", "changed"), calls);
        assertNull(view.getParent());
    }

    @Test
    public void cutsTheMiddleOutAsTwoClips() {
        TimeRange clip = video(0, 10000);
        open(clip);
        click(R.id.clip_mode_cut); // starts at 0.25..0.75
        click(R.id.clip_confirm);

        assertEquals(0, clip.startTime);
        assertEquals(2500, clip.endTime);
        TimeRange second = (TimeRange) added;
        assertNotSame(clip, second);
        assertEquals(clip.path, second.path);
        assertEquals(7500, second.startTime);
        assertEquals(10000, second.endTime);
        assertEquals(List.of("closed", "inserted", "changed"), calls);
    }

    @Test
    public void splitsATrimmedClipInsideItsTrim() {
        TimeRange clip = video(2000, 8000);
        open(clip);
        click(R.id.clip_mode_split); // at 0.5
        drag(0.5f, 0.25f);
        click(R.id.clip_confirm);

        assertEquals(2000, clip.startTime);
        assertEquals(3500, clip.endTime, 1);
        TimeRange second = (TimeRange) added;
        assertEquals(clip.endTime, second.startTime);
        assertEquals(8000, second.endTime);
        assertEquals(6000, clip.getDuration() + second.getDuration());
    }

    @Test
    public void aSplitPointCannotLeaveAnEmptyPart() {
        TimeRange clip = video(0, 10000);
        open(clip);
        click(R.id.clip_mode_split);
        drag(0.5f, 0f);
        click(R.id.clip_confirm);

        assertTrue(clip.getDuration() > 0);
        assertEquals(clip.endTime, ((TimeRange) added).startTime);
    }

    @Test
    public void setsAnImagesDurationAndRefusesZero() {
        MediaClip image = new MediaClip();
        image.duration = 3000;
        open(image);
        SeekBar bar = view.findViewById(R.id.clip_seek);
        assertEquals(30, bar.getProgress());

        bar.setProgress(0);
        click(R.id.clip_confirm);
        assertEquals("image duration is at least 1s", ShadowToast.getTextOfLatestToast());
        assertEquals(3000, image.duration);
        assertSame(activity.findViewById(android.R.id.content), view.getParent());

        bar.setProgress(75);
        click(R.id.clip_confirm);
        assertEquals(7000, image.duration);
        assertEquals(List.of("closed", "changed"), calls);
    }

    @Test
    public void cancelLeavesTheClip() {
        TimeRange clip = video(0, 10000);
        open(clip);
        drag(0, 0.5f);
        click(R.id.clip_cancel);

        assertEquals(0, clip.startTime);
        assertEquals(10000, clip.endTime);
        assertEquals(List.of("closed"), calls);
    }
}
