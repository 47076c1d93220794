/*
 * Tests two panels in the editor: the music edit panel, where the song's range is chosen, and the
 * device-music panel, which adds a local song. Each test checks that the result reaches the audio
 * mixer. `openSong` posts a 60 s song as the music screen would, lets the editor place it, and
 * taps its row in the music layout. That tap opens the edit panel as the current overlay. `drag`
 * sends a down, move and up, then advances the looper by 100 ms, so handle moves and taps settle
 * before the next step.
 */
package com.bradalio.newvideo.creator.music;

import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static app.material.MaterialServerRule.waitUntil;

import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.EditorTestSupport.DeviceMusic;
import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;

import java.time.Duration;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.event.MusicEvent;
import app.editor.media.MusicSelection;
import app.editor.timeline.SoundTimeRange;

/** The music edit panel and the device-music panel, in the editor. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicPanelsTest {


    /**
     * Each event is recycled after dispatch, because `MotionEvent.obtain` takes it from a shared
     * pool.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Taps or drags from x {@code from} to x {@code to}. */
    private static void drag(View view, float from, float to, float y) {
        touch(view, MotionEvent.ACTION_DOWN, from, y);
        touch(view, MotionEvent.ACTION_MOVE, to, y);
        touch(view, MotionEvent.ACTION_UP, to, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A 30 s video with a 60 s song picked in the music screen, and the song's panel opened. */
    private static MusicView openSong(MainActivity editor) {
        MusicSelection song = new MusicSelection();
        song.name = "Rain";
        song.path = "/sdcard/Music/rain.mp3";
        song.duration = 60000;
        EventBus.getDefault().post(new MusicEvent(song));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        SoundTimeRange item = editor.musicLayout.getItemsCopy().get(0);
        // The same point is used for down, move and up, so this acts as a tap on the music row.
        // Its x and y are taken from the item's `speed` and `volume` fields.
        drag(editor.musicLayout, item.speed + 20, item.speed + 20, item.volume + 10);
        assertSame(editor.musicView, editor.currentOverlay);
        return editor.musicView;
    }

    @Test
    public void chosenRangeReachesTheMix() throws Exception {
        MainActivity editor = openEditor(video("v", 30000));
        MusicView panel = openSong(editor);
        SoundTimeRange item = editor.musicLayout.getItemsCopy().get(0);
        TextView range = panel.findViewById(R.id.music_edit_range);
        // The 60 s song starts out cut to the 30 s video, so the range shows 0:00 - 0:30.
        assertEquals("0:00 - 0:30", range.getText().toString());

        // The clip view is 656 px wide with 28 px handles: 600 px stand for the 60 s song.
        View clip = panel.findViewById(R.id.music_edit_clip);
        assertEquals(656, clip.getWidth());
        // At 600 px for 60000 ms, each pixel is 100 ms: 120 px moves the start to 12 s, and 60 px
        // moves the end from 30 s to 36 s.
        drag(clip, 14, 134, 20);   // the left handle: 0 -> 120 px = 12 s
        drag(clip, 342, 402, 20);  // the right handle: 328 -> 388 px, the range's end at 36 s
        assertEquals("0:12 - 0:36", range.getText().toString());

        panel.findViewById(R.id.panel_done).performClick();
        assertNull(editor.musicView);
        // After Done, the song plays from 12000 ms of its file for 36000 - 12000 = 24000 ms, and
        // since it starts at 0 on the timeline, it ends at 24000.
        assertEquals(12000, item.sound.clipStart);
        assertEquals(24000, item.endTime);
        assertEquals(24000, item.sound.getDuration());
        assertEquals(List.of(item.sound), editor.playbackController.audioMixer.musics);
    }

    @Test
    public void deleteAndLocalMusicReachTheMix() throws Exception {
        DeviceMusic.songs.clear();
        DeviceMusic.songs.add(new Object[] {"/sdcard/Music/walk.mp3", "Morning Walk", 185400L});
        Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
        MainActivity editor = openEditor(video("v", 30000));
        MusicView panel = openSong(editor);
        panel.findViewById(R.id.music_edit_local).performClick();
        MusicLocal local = editor.musicLocal;
        // The local panel sits on the window's decor view; picking a row detaches it and clears
        // the editor's field.
        assertSame(editor.getWindow().getDecorView(), local.getParent());
        RecyclerView list = local.findViewById(R.id.music_local_list);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Morning Walk", ((TextView) row.findViewById(R.id.music_local_name)).getText().toString());
        assertEquals("3:05", ((TextView) row.findViewById(R.id.music_local_time)).getText().toString());
        row.performClick();
        assertNull(local.getParent());
        assertNull(editor.musicLocal);
        List<MusicSelection> mix = editor.playbackController.audioMixer.musics;
        // The picked song is added after the song already there, so the mixer holds two entries.
        assertEquals(2, mix.size());
        MusicSelection walk = mix.get(1);
        assertEquals("/sdcard/Music/walk.mp3", walk.path);

        // Delete removes only the song whose panel is open, so the local song stays as the one mix
        // entry and the one row.
        panel.findViewById(R.id.music_edit_delete).performClick();
        assertNull(editor.musicView);
        assertEquals(List.of(walk), mix);
        assertEquals(1, editor.musicLayout.getCount());
    }
}
