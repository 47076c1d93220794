package app.editor;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.util.UnitConverter;

import com.bradalio.newvideo.creator.MainActivity;

public class MainScrollListener extends RecyclerView.OnScrollListener {
    public final MainActivity activity;

    public MainScrollListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Every scroll state change pauses playback, including the change back to idle.
        if (MainActivity.getPlayer(activity).isPlaying()) {
            MainActivity.getPlayer(activity).pause();
        }
        // State 0 is the idle state, so seeking happens only once scrolling stops. For example, an
        // offset of 450 with a segment width of 150 seeks to 9000 ms.
        if (newState == 0) {
            // scroll offset to playback time, 3000 ms per segment width
            MainActivity.getPlayer(activity).seekTo((long) (MainActivity.getScrollOffset(activity) / UnitConverter.segmentWidth * 3000.0f));
            if (MainActivity.getTimeText(activity) != null) {
                MainActivity.getTimeText(activity).setText(b.d.b.f.FileUtil.a(MainActivity.getPlayer(activity).position));
            }
        }
        b.d.b.f.FileUtil.d("haoran MainActivity", "onScrollStateChangedL:" + newState);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Keeps the running offset in step with the list. Each present track shifts by the
        // opposite amount so it stays aligned with the timeline.
        MainActivity.setScrollOffset(activity, MainActivity.getScrollOffset(activity) + dx);
        if (MainActivity.getMainTrack(activity) != null) {
            MainActivity.getMainTrack(activity).offsetBy(0 - dx);
        }
        if (MainActivity.getFirstTrack(activity) != null) {
            MainActivity.getFirstTrack(activity).offsetBy(0 - dx);
        }
        if (MainActivity.getSecondTrack(activity) != null) {
            MainActivity.getSecondTrack(activity).offsetBy(0 - dx);
        }
        if (MainActivity.getThirdTrack(activity) != null) {
            MainActivity.getThirdTrack(activity).offsetBy(0 - dx);
        }
    }
}
