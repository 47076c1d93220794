/*
 * Opens the editor with clips from the picker and checks which panel or action each function-menu
 * entry brings, and how back unwinds them. Every test builds a fresh editor through openEditor and
 * taps entries with tapMenu. An open panel is then closed with removeTopOverlay, which the test
 * expects to return true while a panel is up.
 */
package com.bradalio.newvideo.creator;

import static com.bradalio.newvideo.creator.EditorTestSupport.image;
import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.tapMenu;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.dialog.ExitDialog;

import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;
import com.bradalio.newvideo.creator.material.MusicActivity;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EditorScreenTest {

    @Test
    public void opensWithThePickersClipsOnTheTimeline() throws Exception {
        MainActivity editor = openEditor(video("v", 7000), image("i", 3000));
        // The picker's static selection is expected to be cleared once the editor has taken the
        // clips.
        assertNull(MediaPickerActivity.selectedMedia);
        assertEquals(2, editor.mediaList.size());
        // 7000 ms of video make three cells (3000, 3000, 1000), the 3000 ms image one.
        assertEquals(4, editor.timelineRecycler.getAdapter().getItemCount());
        // The function menu is expected to hold 12 entries.
        assertEquals(12, ((RecyclerView) editor.findViewById(R.id.home_main_func)).getAdapter().getItemCount());
    }

    @Test
    public void backClosesTheTopPanelThenAsksBeforeLeaving() throws Exception {
        MainActivity editor = openEditor(video("v", 6000));
        // The scale entry adds the background panel and hides the preview container.
        tapMenu(editor, MAINFUNC.SCALE);
        assertNotNull(editor.bgView.getParent());
        assertEquals(View.GONE, editor.previewContainer.getVisibility());

        // A first back press only removes the panel, nulling bgView, and shows no dialog.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(editor.bgView);
        assertNull(ShadowDialog.getLatestDialog());

        // With no panel left, the back button brings up the exit dialog.
        editor.findViewById(R.id.back_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void eachMenuEntryReachesItsPanelOrAction() throws Exception {
        MainActivity editor = openEditor(video("v", 6000), image("i", 3000));
        tapMenu(editor, MAINFUNC.TRIM);
        assertSame(editor.clipView, editor.currentOverlay);
        assertTrue(MainActivity.removeTopOverlay(editor));

        tapMenu(editor, MAINFUNC.MUSIC);
        // Music opens no panel; it starts MusicActivity.
        assertEquals(MusicActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        tapMenu(editor, MAINFUNC.FILTER);
        assertSame(editor.filterView, editor.currentOverlay);
        assertTrue(MainActivity.removeTopOverlay(editor));

        tapMenu(editor, MAINFUNC.EFFECT);
        assertNotNull(editor.effectView.getParent());
        assertEquals(View.VISIBLE, editor.effectOpButton.getVisibility());
        assertTrue(MainActivity.removeTopOverlay(editor));

        tapMenu(editor, MAINFUNC.STICKER);
        assertNotNull(editor.stickerBar.getParent());
        tapMenu(editor, MAINFUNC.GIF);
        // A second bar cannot open over the sticker bar, so gifBar stays null until the sticker
        // bar is removed.
        assertNull("the GIF bar waits for the sticker bar", editor.gifBar);
        assertTrue(MainActivity.removeTopOverlay(editor));
        tapMenu(editor, MAINFUNC.GIF);
        assertNotNull(editor.gifBar.getParent());
        assertTrue(MainActivity.removeTopOverlay(editor));

        tapMenu(editor, MAINFUNC.SCALE);
        assertNotNull(editor.bgView.getParent());
        assertTrue(MainActivity.removeTopOverlay(editor));

        tapMenu(editor, MAINFUNC.VOLUME);
        assertSame(editor.volumeView, editor.currentOverlay);
        assertTrue(MainActivity.removeTopOverlay(editor));

        tapMenu(editor, MAINFUNC.FLIP);
        // Flip and rotate apply at once to the clip at the current index, here the video; one
        // rotate tap from 0 is expected to give 270.
        assertTrue(editor.mediaList.get(0).flipped);
        tapMenu(editor, MAINFUNC.ROTATE);
        assertEquals(270, editor.mediaList.get(0).rotation);

        tapMenu(editor, MAINFUNC.CROP);
        // The crop view is added to the video root and the GL surface is hidden while it is up.
        assertSame(editor.findViewById(R.id.video_root), editor.cropView.getParent());
        assertEquals(View.GONE, editor.glSurfaceView.getVisibility());
        assertTrue(MainActivity.removeTopOverlay(editor));

        // An image has no sound: the volume panel is refused.
        editor.playbackController.seekToIndex(1);
        // After seeking to index 1, the image, the volume entry is refused with a toast and no
        // panel.
        tapMenu(editor, MAINFUNC.VOLUME);
        assertNull(editor.volumeView);
        assertEquals("Image can not adjust volume", ShadowToast.getTextOfLatestToast());
    }
}
