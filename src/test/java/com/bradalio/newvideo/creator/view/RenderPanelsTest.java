package com.bradalio.newvideo.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.MainPlaybackController;
import app.editor.draft.ShareParam;
import app.editor.effect.ColorCoverManager;
import app.editor.effect.Timeline;
import app.editor.media.ClipItem;
import app.editor.media.MediaClip;
import app.editor.model.EffectItem;
import app.editor.model.FilterItem;
import app.editor.util.UnitConverter;
import app.editor.video.core.filter.FilterLayer;
import app.editor.video.core.filter.IdentityFilter;
import app.editor.video.core.filter.ImageLayer;
import app.editor.video.core.gl.layer.base.BaseLayer;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.lib.filter.gpu.GPUFilterType;
import video.render.VideoRenderer;

/** The filter and effect panels as the editor joins them to the renderer (its listener calls). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RenderPanelsTest {
    private int oldUnitWidth;
    private Activity activity;
    private VideoRenderer renderer;
    private MainPlaybackController controller;
    private final Timeline timeline = new Timeline();
    private final ColorCoverManager covers = new ColorCoverManager();
    private boolean closed;

    @Before
    public void setUp() {
        oldUnitWidth = UnitConverter.unitWidth;
        UnitConverter.unitWidth = 300; // 3000 ms = 300 px
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        renderer = new VideoRenderer(null);
        controller = new MainPlaybackController(activity);
        controller.setMedia(clips()); // 10 s
        controller.seekTo(4000);
    }

    @After
    public void tearDown() {
        UnitConverter.unitWidth = oldUnitWidth;
    }

    private ArrayList<ClipItem> clips() {
        MediaClip clip = new MediaClip();
        clip.path = "/nowhere/a.png";
        clip.duration = 10000;
        ArrayList<ClipItem> clips = new ArrayList<>();
        clips.add(clip);
        return clips;
    }

    private void show(View panel) {
        activity.setContentView(panel, new ViewGroup.LayoutParams(-1, -2));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EffectView effectView() {
        EffectView view = new EffectView(activity, 360, clips(), controller, 400, covers, timeline);
        view.setListener(new EffectView.Listener() {
            @Override
            public void onEffectSelected(EffectItem item) {
                timeline.addEffect(item); // what the editor does
                renderer.setProject(timeline);
            }

            @Override
            public void onEffectViewClosed(int scroll) {
                closed = true;
            }
        });
        show(view);
        return view;
    }

    private ImageLayer imageLayerAfterIdentity() {
        renderer.onDrawFrame(null);
        ArrayList<BaseLayer> layers = new ArrayList<>(renderer.filterChain.layers);
        int identity = -1;
        for (int i = 0; i < layers.size(); i++) {
            identity = layers.get(i) instanceof IdentityFilter ? i : identity;
        }
        return (ImageLayer) layers.get(identity + 1);
    }

    @Test
    public void filterPickedReplacesTheChainsFilterLayerAndStaysOnTheClip() {
        ClipItem clip = clips().get(0);
        FilterView view = new FilterView(activity, clip);
        view.setListener(new FilterView.Listener() {
            @Override
            public void onFilterSelected(FilterItem item) {
                renderer.addFilter(item.filter); // what the editor does
            }

            @Override
            public void onFilterViewClosed() {
                closed = true;
            }
        });
        view.init();
        show(view);
        RecyclerView list = view.findViewById(R.id.filter_list);
        assertEquals(GPUFilterType.values().length, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(GPUFilterType.SEPIA.ordinal()).itemView.performClick();
        renderer.onDrawFrame(null);

        assertEquals(GPUFilterType.SEPIA, clip.filter);
        int filterLayers = 0;
        for (BaseLayer layer : renderer.filterChain.layers) {
            if (layer instanceof FilterLayer) {
                filterLayers++;
                assertEquals(GPUFilterType.SEPIA, ((FilterLayer) layer).type);
                assertTrue(layer.initialized);
            }
        }
        assertEquals(1, filterLayers);

        view.findViewById(R.id.filter_done).performClick();
        assertTrue(closed);
        assertNull(view.getParent());
    }

    @Test
    public void effectPickedAtThePlayheadReachesTheRenderersImageLayer() {
        EffectView view = effectView();
        ViewGroup buttons = view.findViewById(R.id.effect_buttons);
        buttons.getChildAt(1).performClick();

        EffectItem effect = timeline.effects.get(0);
        assertEquals(4000, effect.startTime);
        assertEquals(4000 + EffectView.EFFECT_MS, effect.endTime);
        assertEquals(1, covers.covers.size());
        assertEquals(4000, covers.covers.get(0).startTime);

        ImageLayer layer = imageLayerAfterIdentity();
        assertSame(layer, timeline.videoLayer);
        assertEquals(1, layer.clips.size());
        assertSame(effect.getClip(), layer.clips.get(0));
        timeline.effectTimer.update(10000, 5000);
        assertEquals(5000, layer.currentTime);

        // A second effect: the layer is replaced, not added beside the first.
        controller.seekTo(9000);
        buttons.getChildAt(0).performClick();
        assertEquals(10000, timeline.effects.get(1).endTime);
        assertEquals(2, imageLayerAfterIdentity().clips.size());
    }

    @Test
    public void holdingTheOpButtonAddsTheEffectForTheTimePlayed() {
        EffectView view = effectView();
        View op = new View(activity);
        view.setOpButton(op);
        long t = SystemClock.uptimeMillis();
        op.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.updateProgress(10000, 5500);
        assertEquals(5500, covers.covers.get(0).endTime);
        assertTrue(timeline.effects.isEmpty());

        controller.currentPosition = 6000;
        op.dispatchTouchEvent(MotionEvent.obtain(t, t + 9, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(4000, timeline.effects.get(0).startTime);
        assertEquals(6000, timeline.effects.get(0).endTime);

        // A press with no playback between adds nothing.
        op.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, 0, 0, 0));
        op.dispatchTouchEvent(MotionEvent.obtain(t, t + 29, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(1, timeline.effects.size());
        assertEquals(1, covers.covers.size());
    }

    @Test
    public void stripWidthScrollAndSeek() {
        EffectView view = effectView();
        // Half the screen plus 10 s at 300 px per 3 s; the editor's scroll offset applied once.
        assertEquals(360 + 1000, EffectView.getTrackLayout(view).getLayoutParams().width);
        LinearLayout thumbs = view.findViewById(R.id.effect_thumbs);
        int width = 0;
        for (int i = 0; i < thumbs.getChildCount(); i++) {
            width += thumbs.getChildAt(i).getLayoutParams().width;
        }
        assertEquals(1000, width);
        View scroll = EffectView.getScrollContainer(view);
        assertEquals(400, scroll.getScrollX());

        view.scrollToX(500); // playback: no seek
        assertEquals(500, scroll.getScrollX());
        assertEquals(4000, controller.currentPosition);
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        scroll.scrollTo(600, 0); // the user: seek
        assertEquals(6000, controller.currentPosition);

        view.findViewById(R.id.effect_done).performClick();
        assertTrue(closed);
        assertNull(view.getParent());
    }

    @Test
    public void effectsAndCoversSurviveTheDraftParcel() {
        timeline.addEffect(new EffectItem("Night", 0x80001040, 1000, 3000));
        covers.covers.add(new ColorCoverView.Cover(1000, 3000, 0x80001040));
        ShareParam param = new ShareParam();
        param.effects = new ArrayList<>(timeline.effects);
        param.colorCovers = new ArrayList<>(covers.covers);
        Parcel parcel = Parcel.obtain();
        param.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ShareParam draft = ShareParam.CREATOR.createFromParcel(parcel);

        Timeline restored = new Timeline(); // as the editor restores a draft
        restored.effects = draft.effects;
        ColorCoverManager restoredCovers = new ColorCoverManager();
        restoredCovers.setCovers(draft.colorCovers, true);
        renderer.setProject(restored);
        ImageLayer layer = imageLayerAfterIdentity();
        assertEquals("Night", restored.effects.get(0).name);
        assertEquals(1000, layer.clips.get(0).startTime);
        assertEquals(3000, layer.clips.get(0).endTime);
        assertEquals(0x80001040, restoredCovers.covers.get(0).color);
        assertEquals(3000, restoredCovers.covers.get(0).endTime);

        // The cover view keeps its covers across a configuration change.
        ColorCoverView view = new ColorCoverView(activity);
        view.setCovers(restoredCovers, 10000);
        Parcel state = Parcel.obtain();
        ((ColorCoverView.SavedState) view.onSaveInstanceState()).writeToParcel(state, 0);
        state.setDataPosition(0);
        ColorCoverView.SavedState saved = ColorCoverView.SavedState.CREATOR.createFromParcel(state);
        assertEquals(1000, saved.covers.get(0).startTime);
    }
}
