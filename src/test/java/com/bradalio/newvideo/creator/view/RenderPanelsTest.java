/*
 * Checks that the filter and effect panels change the clip list and the timeline, and that these
 * changes reach VideoRenderer's filter chain once a frame is drawn. onDrawFrame(null) runs the
 * renderer's queued tasks, so each test draws a frame before reading filterChain.layers. The
 * effect tests add effects at a seeked playhead, or by holding the op button while the looper
 * advances. The last test round-trips effects and color covers through Parcels.
 */
package com.bradalio.newvideo.creator.view;

import static com.bradalio.newvideo.creator.EditorTestSupport.image;
import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.draft.ShareParam;
import app.editor.effect.ColorCoverManager;
import app.editor.effect.Timeline;
import app.editor.model.EffectItem;
import app.editor.util.UnitConverter;
import app.editor.video.core.filter.FilterLayer;
import app.editor.video.core.filter.IdentityFilter;
import app.editor.video.core.filter.ImageLayer;
import app.editor.video.core.gl.layer.base.BaseLayer;
import com.bradalio.newvideo.creator.EditorTestSupport;
import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import video.render.VideoRenderer;

/** The filter and effect panels, opened from the editor's function menu, and what reaches the renderer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RenderPanelsTest {

    /**
     * Dispatches one event at (10, 10) with the current uptime; callers pair a DOWN with an UP.
     */
    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, 10, 0));
    }

    /** Runs the renderer's queued tasks (one frame) and returns the layer after the IdentityFilter. */
    private static ImageLayer effectsLayer(VideoRenderer renderer) {
        // Draws one frame so that queued layer changes are applied before the chain is read.
        renderer.onDrawFrame(null);
        // Keeps the index of the last IdentityFilter in the chain; the effects layer is the one
        // right after it, and with no IdentityFilter the index stays -1, so layer 0 is taken.
        int identity = -1;
        for (int i = 0; i < renderer.filterChain.layers.size(); i++) {
            identity = renderer.filterChain.layers.get(i) instanceof IdentityFilter ? i : identity;
        }
        return (ImageLayer) renderer.filterChain.layers.get(identity + 1);
    }

    @Test
    public void aFilterPickedReplacesTheChainsFilterLayerAndStaysOnTheClip() throws Exception {
        MainActivity editor = openEditor(image("i", 3000), video("v", 6000));
        EditorTestSupport.tapMenu(editor, MAINFUNC.FILTER);
        RecyclerView list = editor.filterView.findViewById(R.id.filter_list);
        // One row per GPUFilterType, so a row's adapter position equals that type's ordinal.
        assertEquals(GPUFilterType.values().length, list.getAdapter().getItemCount());

        // The pick applies to the first clip; after a frame, the chain holds exactly one
        // FilterLayer, and it is of that type and initialized.
        list.findViewHolderForAdapterPosition(GPUFilterType.SEPIA.ordinal()).itemView.performClick();
        editor.renderer.onDrawFrame(null);
        assertEquals(GPUFilterType.SEPIA, editor.mediaList.get(0).filter);
        int filterLayers = 0;
        for (BaseLayer layer : editor.renderer.filterChain.layers) {
            if (layer instanceof FilterLayer) {
                filterLayers++;
                assertEquals(GPUFilterType.SEPIA, ((FilterLayer) layer).type);
                assertTrue(layer.initialized);
            }
        }
        assertEquals(1, filterLayers);

        View panel = editor.filterView;
        // Done detaches the panel and leaves the preview visible.
        panel.findViewById(R.id.filter_done).performClick();
        assertNull(panel.getParent());
        assertNull(editor.filterView);
        assertEquals(View.VISIBLE, editor.previewContainer.getVisibility());
    }

    @Test
    public void anEffectPickedAtThePlayheadReachesTheRenderersImageLayer() throws Exception {
        MainActivity editor = openEditor(video("v", 10000));
        // Seeking to 4000 first puts the effect's start at the playhead.
        editor.playbackController.seekTo(4000);
        EditorTestSupport.tapMenu(editor, MAINFUNC.EFFECT);
        ViewGroup buttons = editor.effectView.findViewById(R.id.effect_buttons);
        // The second button adds an effect lasting EFFECT_MS from 4000, plus a color cover from
        // the same start.
        buttons.getChildAt(1).performClick();

        EffectItem effect = editor.timeline.effects.get(0);
        assertEquals(4000, effect.startTime);
        assertEquals(4000 + EffectView.EFFECT_MS, effect.endTime);
        assertEquals(4000, editor.colorCovers.covers.get(0).startTime);
        // The renderer's effects layer is the timeline's video layer and draws the effect's clip.
        ImageLayer layer = effectsLayer(editor.renderer);
        assertSame(layer, editor.timeline.videoLayer);
        assertSame(effect.getClip(), layer.clips.get(0));
        // onProgress passes the player's time on to the layer.
        editor.onProgress(5000, 10000);
        assertEquals(5000, layer.currentTime);

        // A second effect replaces the layer with one that draws both.
        editor.playbackController.seekTo(9000);
        // The effect added at 9000 ends at 10000, the end of the video, and the new layer draws
        // two clips.
        buttons.getChildAt(0).performClick();
        assertEquals(10000, editor.timeline.effects.get(1).endTime);
        assertEquals(2, effectsLayer(editor.renderer).clips.size());
    }

    @Test
    public void holdingTheOpButtonAddsTheEffectForTheTimePlayed() throws Exception {
        MainActivity editor = openEditor(video("v", 10000));
        editor.playbackController.seekTo(4000);
        EditorTestSupport.tapMenu(editor, MAINFUNC.EFFECT);
        // Pressing the op button starts playback; the release after 1500 ms of looper time ends
        // the effect at the current position, past 5000, and its cover ends there too.
        touch(editor.effectOpButton, MotionEvent.ACTION_DOWN);
        assertTrue(editor.playbackController.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        touch(editor.effectOpButton, MotionEvent.ACTION_UP);

        EffectItem effect = editor.timeline.effects.get(0);
        assertEquals(4000, effect.startTime);
        assertEquals(editor.playbackController.currentPosition, effect.endTime);
        assertTrue(effect.endTime > 5000);
        assertEquals(effect.endTime, editor.colorCovers.covers.get(0).endTime);

        // A press with no playback between adds nothing.
        touch(editor.effectOpButton, MotionEvent.ACTION_DOWN);
        touch(editor.effectOpButton, MotionEvent.ACTION_UP);
        assertEquals(1, editor.timeline.effects.size());
        assertEquals(1, editor.colorCovers.covers.size());
    }

    @Test
    public void theStripSpansTheVideoAndScrollingItSeeks() throws Exception {
        MainActivity editor = openEditor(video("v", 6000), image("i", 3000));
        EditorTestSupport.tapMenu(editor, MAINFUNC.EFFECT);
        EffectView view = editor.effectView;
        // The strip is the pixel length of the 9000 ms total; the track is halfWidth wider, and
        // the thumbnails sum to the strip within 2 px of rounding.
        int strip = (int) UnitConverter.toPixels(9000);
        assertEquals(editor.halfWidth + strip, EffectView.getTrackLayout(view).getLayoutParams().width);
        LinearLayout thumbs = view.findViewById(R.id.effect_thumbs);
        int width = 0;
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            width += thumbs.getChildAt(i).getLayoutParams().width;
        }
        assertEquals(strip, width, 2);

        View scroll = EffectView.getScrollContainer(view);
        view.scrollToX(strip / 3); // playback scrolls: no seek
        assertEquals(strip / 3, scroll.getScrollX());
        assertEquals(0, editor.playbackController.currentPosition);
        // A DOWN marks the following scroll as the user's, so it seeks: two thirds of 9000 ms is
        // 6000.
        touch(scroll, MotionEvent.ACTION_DOWN);
        scroll.scrollTo(strip * 2 / 3, 0); // the user scrolls: seek
        assertEquals(6000, editor.playbackController.currentPosition, 50);

        // Done detaches the panel and hides the op button.
        view.findViewById(R.id.effect_done).performClick();
        assertNull(view.getParent());
        assertEquals(View.GONE, editor.effectOpButton.getVisibility());
    }

    @Test
    public void effectsAndCoversSurviveTheDraftParcel() {
        Timeline timeline = new Timeline();
        timeline.addEffect(new EffectItem("Night", 0x80001040, 1000, 3000));
        ShareParam param = new ShareParam();
        param.effects = new ArrayList<>(timeline.effects);
        param.colorCovers = new ArrayList<>();
        param.colorCovers.add(new ColorCoverView.Cover(1000, 3000, 0x80001040));
        // The draft is written to a Parcel, rewound to position 0 and rebuilt through
        // ShareParam.CREATOR.
        Parcel parcel = Parcel.obtain();
        param.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ShareParam draft = ShareParam.CREATOR.createFromParcel(parcel);

        Timeline restored = new Timeline(); // as the editor restores a draft
        restored.effects = draft.effects;
        ColorCoverManager covers = new ColorCoverManager();
        covers.setCovers(draft.colorCovers, true);
        // A renderer built with null; setProject and then one frame build the effects layer from
        // the restored timeline.
        VideoRenderer renderer = new VideoRenderer(null);
        renderer.setProject(restored);
        ImageLayer layer = effectsLayer(renderer);
        assertEquals("Night", restored.effects.get(0).name);
        assertEquals(1000, layer.clips.get(0).startTime);
        assertEquals(3000, layer.clips.get(0).endTime);
        assertEquals(0x80001040, covers.covers.get(0).color);
        assertEquals(3000, covers.covers.get(0).endTime);

        // The cover view keeps its covers across a configuration change.
        ColorCoverView view = new ColorCoverView(org.robolectric.RuntimeEnvironment.getApplication());
        view.setCovers(covers, 10000);
        Parcel state = Parcel.obtain();
        // The saved state is written and read back through its CREATOR, as a configuration change
        // would do.
        view.onSaveInstanceState().writeToParcel(state, 0);
        state.setDataPosition(0);
        assertEquals(1000, ColorCoverView.SavedState.CREATOR.createFromParcel(state).covers.get(0).startTime);
    }
}
