package com.bradalio.newvideo.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.MainPlaybackController;
import app.editor.media.ClipItem;
import app.editor.media.MediaClip;
import app.editor.media.MediaListener;
import app.editor.media.TimeRange;

/** The single-clip panel over a clip list, with a stand-in for the editor's list edits. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SingleViewTest {

    /** The editor as the panel's players see it: it takes the player handed over. */
    public static class PlayerActivity extends Activity implements MediaListener {
        MainPlaybackController player;

        @Override
        public void onPlaybackReady(MainPlaybackController controller) {
            player = controller;
        }

        @Override
        public void renderFrame(boolean on) {
        }
    }

    private PlayerActivity activity;
    private SingleView view;
    private final ArrayList<ClipItem> clips = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            TimeRange clip = new TimeRange();
            clip.path = "/sdcard/" + i + ".mp4";
            clip.sourceDuration = 4000;
            clips.add(clip);
        }
        clips.add(new MediaClip());
        SingleEdit edit = new SingleEdit(activity);
        view = new SingleView(activity, edit);
        view.setListener(new SingleView.Listener() {
            @Override
            public void onSingleViewClosed() {
                calls.add("closed");
            }

            @Override
            public void deleteMedia(ClipItem clip) {
                calls.add("delete " + clips.indexOf(clip));
                if (clips.size() > 1) {
                    clips.remove(clip);
                }
            }

            @Override
            public void insertMediaAfter(ClipItem old, ClipItem added) {
                calls.add("insert " + clips.indexOf(old));
                clips.add(clips.indexOf(old) + 1, added);
            }

            @Override
            public void swapMedia(int a, int b) {
                calls.add("swap " + a + " " + b);
                clips.set(a, clips.set(b, clips.get(a)));
            }

            @Override
            public void seekToMedia(int index) {
                calls.add("seek " + index);
            }

            @Override
            public void flipMedia() {
                calls.add("flip");
            }

            @Override
            public void rotateMedia() {
                calls.add("rotate");
            }

            @Override
            public void showCropView() {
                calls.add("crop");
            }

            @Override
            public void showClipView() {
                calls.add("trim");
            }

            @Override
            public void onMediaChanged(ClipItem clip) {
                calls.add("changed " + clips.indexOf(clip));
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(-1, -2));
        view.setMedia(clips, 1);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        idle();
    }

    private View item(int position) {
        RecyclerView list = view.findViewById(R.id.single_list);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tappingAClipSelectsItAndPlaysIt() {
        assertSame(clips.get(1), activity.player.getCurrentMedia());

        item(3).performClick();
        idle();

        assertEquals(List.of("seek 3"), calls);
        assertSame(clips.get(3), activity.player.getCurrentMedia());
        assertEquals(View.GONE, view.findViewById(R.id.single_speed_p).getVisibility());
    }

    @Test
    public void theSpeedIsSetWhenTheBarIsReleased() {
        SeekBar bar = view.findViewById(R.id.single_speed);
        assertEquals(100, bar.getProgress());
        bar.setProgress(50);
        assertEquals(1f, clips.get(1).getValue(), 0);

        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle();

        assertEquals(0.5f, clips.get(1).getValue(), 0);
        assertEquals(8000, clips.get(1).getPlayDuration());
        assertEquals(List.of("changed 1"), calls);
        assertEquals("Speed 0.50x", ((TextView) view.findViewById(R.id.single_speed_value)).getText().toString());
    }

    @Test
    public void deleteCopyAndSwapEditTheListAndFollowTheClip() {
        ClipItem first = clips.get(0), selected = clips.get(1);
        click(R.id.single_copy);
        assertNotSame(selected, clips.get(2));
        assertEquals(selected.path, clips.get(2).path);

        click(R.id.single_swap);
        assertSame(selected, clips.get(2));

        click(R.id.single_delete);
        assertEquals(4, clips.size());
        assertFalse(clips.contains(selected));
        assertSame(first, clips.get(0));
        // The clip after the deleted one is selected and plays.
        assertSame(clips.get(2), activity.player.getCurrentMedia());
        assertEquals(List.of("insert 1", "swap 1 2", "seek 2", "delete 2", "seek 2"), calls);
    }

    @Test
    public void theLastClipStays() {
        clips.subList(1, clips.size()).clear();
        view.setMedia(clips, 0);
        idle();
        click(R.id.single_delete);

        assertEquals(1, clips.size());
        assertEquals(List.of("delete 0"), calls);
    }

    @Test
    public void flipRotateCropTrimAndCloseGoToTheEditor() {
        for (int id : new int[]{R.id.single_flip, R.id.single_rotate, R.id.single_crop, R.id.single_trim, R.id.single_close}) {
            click(id);
        }
        assertEquals(List.of("flip", "rotate", "crop", "trim", "closed"), calls);
        assertNull(view.getParent());
    }
}
