package com.bradalio.newvideo.creator.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;
import static app.material.MaterialServerRule.waitUntil;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.media.MusicSelection;
import app.editor.timeline.SoundTimeRange;

/** The music edit panel and the device-music panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MusicPanelsTest {
    private Activity activity;
    /** What a panel told the editor, in order. */
    private final List<String> calls = new ArrayList<>();
    private SoundTimeRange deleted;
    private MusicSelection added;

    /** Answers MediaStore audio queries with one song. */
    public static class OneSong extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"/sdcard/Music/walk.mp3", "Morning Walk", 185400L});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private final MusicView.Listener musicListener = new MusicView.Listener() {
        @Override public void onMusicViewClosed() { calls.add("closed"); }
        @Override public void deleteMusic(SoundTimeRange item) { deleted = item; calls.add("delete"); }
        @Override public void onMusicChanged() { calls.add("changed"); }
        @Override public void showMusicLocal() { calls.add("local"); }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    }

    /** A 60 s song placed at 2 s on the timeline, playing 30 s of it from 6 s into the song. */
    private SoundTimeRange item() {
        MusicSelection song = new MusicSelection();
        song.name = "Morning Walk";
        song.path = "/sdcard/Music/walk.mp3";
        song.duration = 60000;
        song.clipStart = 6000;
        song.startTime = 2000;
        song.endTime = 32000;
        song.totalDuration = 100000;
        return new SoundTimeRange(song, 2000, 32000, 0, 0);
    }

    private MusicView open(SoundTimeRange item) {
        MusicView view = new MusicView(activity);
        view.setListener(musicListener);
        view.setShow(item);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return view;
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Drags the handle at x {@code from} to x {@code to}. */
    private static void drag(View view, float from, float to) {
        touch(view, MotionEvent.ACTION_DOWN, from);
        touch(view, MotionEvent.ACTION_MOVE, to);
        touch(view, MotionEvent.ACTION_UP, to);
    }

    @Test
    public void chosenRangeReachesTheSelection() {
        SoundTimeRange item = item();
        MusicView view = open(item);
        TextView range = view.findViewById(R.id.music_edit_range);
        assertEquals("0:06 - 0:36", range.getText().toString());

        // The clip view is 656 px wide with 28 px handles: 600 px stand for the 60 s song.
        View clip = view.findViewById(R.id.music_edit_clip);
        assertEquals(656, clip.getWidth());
        drag(clip, 74, 134);   // left handle: 60 -> 120 px = 12 s
        drag(clip, 402, 522);  // right handle: 388 -> 508 px, the range's end at 48 s
        assertEquals("0:12 - 0:48", range.getText().toString());
        assertEquals(6000, item.sound.clipStart);

        view.findViewById(R.id.panel_done).performClick();
        assertEquals(12000, item.sound.clipStart);
        assertEquals(2000 + 36000, item.endTime);
        assertEquals(36000, item.sound.getDuration());
        assertEquals(List.of("changed", "closed"), calls);
        assertNull(view.getParent());
    }

    @Test
    public void deleteAndLocalMusicReachTheEditor() {
        SoundTimeRange item = item();
        MusicView view = open(item);
        view.findViewById(R.id.music_edit_local).performClick();
        view.findViewById(R.id.music_edit_delete).performClick();
        assertSame(item, deleted);
        assertEquals(List.of("local", "delete", "closed"), calls);
        assertNull(view.getParent());
    }

    @Test
    public void deviceSongIsListedAndAdded() {
        Robolectric.setupContentProvider(OneSong.class, MediaStore.AUTHORITY);
        MusicLocal local = new MusicLocal(activity, new MusicLocal.Listener() {
            @Override public void onMusicLocalClosed() { calls.add("closed"); }
            @Override public void addMusic(MusicSelection music) { added = music; calls.add("add"); }
        });
        ((ViewGroup) activity.getWindow().getDecorView()).addView(local, new ViewGroup.LayoutParams(-1, -1));
        RecyclerView list = local.findViewById(R.id.music_local_list);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Morning Walk", ((TextView) row.findViewById(R.id.music_local_name)).getText().toString());
        assertEquals("3:05", ((TextView) row.findViewById(R.id.music_local_time)).getText().toString());

        row.performClick();
        assertEquals("/sdcard/Music/walk.mp3", added.path);
        assertEquals(185400, added.duration);
        assertEquals(List.of("add", "closed"), calls);
        assertNull(local.getParent());
    }
}
