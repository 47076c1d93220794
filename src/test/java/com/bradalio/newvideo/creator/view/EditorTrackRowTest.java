/*
 * Adds a song, a text sticker and a timed sticker to an editor holding one 12 s video, then checks
 * the three EffectLayout rows. Each row must show its item from 0 to its end at the playhead and
 * open on a tap, closing the others. Each row must also shift its item by the same amount when the
 * timeline scrolls.
 */
package com.bradalio.newvideo.creator.view;

import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.media.MusicSelection;
import app.editor.model.TimedSticker;
import app.editor.sticker.canvas.model.StickerItem;
import app.editor.timeline.TimeRange;

import com.bradalio.newvideo.creator.MainActivity;

/** The editor's track rows with a song, a text and a sticker added at the playhead. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorTrackRowTest {

    /**
     * A down then an up at (50, 5) with the same time, i.e. a tap; each event is recycled once it
     * has been dispatched.
     */
    private static void tap(View row) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(now, now, action, 50, 5, 0);
            row.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowsShowTheirItemsOpenOnATapAndFollowTheTimeline() throws Exception {
        MainActivity editor = openEditor(video("v", 12000));
        MusicSelection song = new MusicSelection();
        song.name = "Rain";
        song.path = "/sdcard/Music/rain.mp3";
        // The 4000 ms song is shorter than the 12000 ms video, so its item ends at 4000 while the
        // text and sticker run to 12000.
        song.duration = 4000;
        editor.addMusic(song);
        StickerItem text = new StickerItem(720);
        text.id = 1;
        text.setBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        editor.addTextSticker(text, null);
        TimedSticker sticker = new TimedSticker();
        sticker.id = 2;
        sticker.sticker = new StickerItem(720);
        editor.addTimedSticker(sticker, null);
        shadowOf(Looper.getMainLooper()).idle();

        EffectLayout<?>[] rows = {editor.musicLayout, editor.textLayout, editor.stickerLayout};
        long[] ends = {4000, 12000, 12000};
        // In the rows' items, speed holds the drawn x and volume the drawn y, as the assertions
        // below compare them; the song item's x serves as the playhead position.
        float playheadX = rows[0].getItemsCopy().get(0).speed;
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, rows[i].getVisibility());
            TimeRange item = rows[i].getItemsCopy().get(0);
            assertEquals(0, item.startTime);
            assertEquals(ends[i], item.endTime);
            assertEquals(playheadX, item.speed, 0.5f);
            assertEquals(rows[i].getTrackY(0), item.volume, 0.01f);
        }
        // The playhead sits at half the screen width, within 1 px.
        assertEquals(editor.getResources().getDisplayMetrics().widthPixels / 2f, playheadX, 1f);
        // The last row added is the open one; a tap on a closed row opens it and closes the rest.
        assertTrue(editor.stickerLayout.isOpen());
        // The music row's height while closed, compared after the tap opens it.
        float closedHeight = editor.musicLayout.getLayoutHeight(editor);
        tap(editor.musicLayout);
        assertTrue(editor.musicLayout.isOpen());
        assertFalse(editor.stickerLayout.isOpen());
        // The opened row's laid-out height equals the height it asks for, and is taller than when
        // closed.
        assertEquals((int) editor.musicLayout.getLayoutHeight(editor), editor.musicLayout.getHeight());
        assertTrue(editor.musicLayout.getHeight() > closedHeight);
        tap(editor.textLayout);
        assertTrue(editor.textLayout.isOpen());
        assertFalse(editor.musicLayout.isOpen());

        // Scrolling the timeline 150 px moves every row's item 150 px to the left.
        editor.timelineRecycler.scrollBy(150, 0);
        for (EffectLayout<?> row : rows) {
            assertEquals(playheadX - 150, row.getItemsCopy().get(0).speed, 0.5f);
        }
    }
}
