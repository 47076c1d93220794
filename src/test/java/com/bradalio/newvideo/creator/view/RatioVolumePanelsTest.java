/*
 * Tests the aspect-ratio panel (BgView) and the volume panel (VolumeView) on an editor holding one
 * 6 s video. The pick helper reopens the ratio panel for each choice, because the done and cancel
 * buttons both close it and clear editor.bgView. The volume test drives the seek bar directly and
 * reads the clip's fields.
 */
package com.bradalio.newvideo.creator.view;

import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.EditorTestSupport;
import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.media.ClipItem;

/** The ratio and volume panels, opened from the editor's function menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RatioVolumePanelsTest {

    /**
     * Clicks the view and runs the work it posted.
     */
    private static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the ratio panel, taps preset {@code position} and then the button {@code button}. */
    private static BgView pick(MainActivity editor, int position, int button) {
        EditorTestSupport.tapMenu(editor, MAINFUNC.SCALE);
        BgView panel = editor.bgView;
        RecyclerView presets = panel.findViewById(R.id.bg_ratio_list);
        click(presets.findViewHolderForAdapterPosition(position).itemView);
        click(panel.findViewById(button));
        assertNull(panel.getParent());
        assertNull(editor.bgView);
        return panel;
    }

    @Test
    public void chosenRatioReshapesTheVideo() throws Exception {
        MainActivity editor = openEditor(video("v", 6000));
        EditorTestSupport.tapMenu(editor, MAINFUNC.SCALE);
        // The 640x360 clip's ratio is preselected.
        assertEquals(16f / 9, BgView.getSelectedValue(editor.bgView), 0.001f);
        // removeTopOverlay returns true here because it closed the open ratio panel, so the next
        // pick starts with none open.
        assertTrue(MainActivity.removeTopOverlay(editor));

        // Preset 1 sets a 1:1 ratio and keeps the preview visible.
        pick(editor, 1, R.id.panel_done);
        assertEquals(1f, editor.aspectRatio, 0f);
        assertEquals(View.VISIBLE, editor.previewContainer.getVisibility());
        // "Original" brings back the clip's own ratio, and cancel reports nothing.
        pick(editor, 0, R.id.panel_done);
        assertEquals(16f / 9, editor.aspectRatio, 0.001f);
        // Preset 2 followed by cancel leaves the ratio at 16:9.
        pick(editor, 2, R.id.panel_cancel);
        assertEquals(16f / 9, editor.aspectRatio, 0.001f);
    }

    @Test
    public void volumeZeroMutesTheClip() throws Exception {
        MainActivity editor = openEditor(video("v", 6000));
        ClipItem clip = editor.mediaList.get(0);
        EditorTestSupport.tapMenu(editor, MAINFUNC.VOLUME);
        VolumeView panel = editor.volumeView;
        assertSame(panel, editor.currentOverlay);
        SeekBar bar = panel.findViewById(R.id.volume_seek);
        TextView label = panel.findViewById(R.id.volume_label);
        // The clip starts at volume 100, and the label shows the same number.
        assertEquals(100, bar.getProgress());
        assertEquals("100", label.getText().toString());

        // Progress 0 sets the volume to 0 and mutes the clip; 40 sets it back and unmutes it.
        bar.setProgress(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, clip.volume);
        assertTrue(clip.muted);
        assertEquals("0", label.getText().toString());
        bar.setProgress(40);
        // Read without an idle, so the bar's listener must write the clip immediately.
        assertEquals(40, clip.volume);
        assertFalse(clip.muted);

        // Done detaches the panel and clears both volumeView and currentOverlay.
        click(panel.findViewById(R.id.panel_done));
        assertNull(panel.getParent());
        assertNull(editor.volumeView);
        assertNull(editor.currentOverlay);
    }
}
