package com.bradalio.newvideo.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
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

import app.editor.media.TimeRange;

/** The ratio panel and the volume panel. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RatioVolumePanelsTest {
    private Activity activity;
    /** What a panel told the editor, in order. */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
    }

    private BgView openRatio(float ratio) {
        BgView view = new BgView(activity, ratio);
        view.setListener(new BgView.Listener() {
            @Override
            public void onRatioSelected(float r) {
                calls.add("ratio " + r);
            }

            @Override
            public void onBgViewClosed() {
                calls.add("closed");
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void chosenRatioReachesTheEditor() {
        BgView view = openRatio(1f);
        assertEquals(1f, BgView.getSelectedValue(view), 0f);
        RecyclerView list = view.findViewById(R.id.bg_ratio_list);
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        view.findViewById(R.id.panel_done).performClick();
        assertEquals(List.of("ratio " + 16f / 9, "closed"), calls);
        assertNull(view.getParent());
    }

    @Test
    public void originalAndCancelReportNoRatio() {
        // 1.3 is no preset: "original" is preselected, and done reports nothing.
        BgView view = openRatio(1.3f);
        assertEquals(-1f, BgView.getSelectedValue(view), 0f);
        view.findViewById(R.id.panel_done).performClick();
        BgView other = openRatio(1f);
        other.findViewById(R.id.panel_cancel).performClick();
        assertEquals(List.of("closed", "closed"), calls);
    }

    @Test
    public void volumeZeroMutesTheClip() {
        TimeRange clip = new TimeRange();
        clip.path = "/sdcard/none.mp4";
        clip.sourceDuration = 10000;
        VolumeView view = new VolumeView(activity, clip);
        view.setListener(() -> calls.add("closed"));
        view.init();
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = view.findViewById(R.id.volume_seek);
        TextView label = view.findViewById(R.id.volume_label);
        assertEquals(100, bar.getProgress());
        assertEquals("100", label.getText().toString());

        bar.setProgress(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, clip.volume);
        assertTrue(clip.muted);
        assertEquals("0", label.getText().toString());
        bar.setProgress(40);
        assertEquals(40, clip.volume);
        assertFalse(clip.muted);

        view.findViewById(R.id.panel_done).performClick();
        assertEquals(List.of("closed"), calls);
        assertNull(view.getParent());
    }
}
