package app.editor.fx;

import app.editor.effect.Timeline;
import app.editor.video.core.filter.ImageLayer;

/** Passes the playback position to the layer that draws the timeline's effects. */
public class EffectTimer {
    private final Timeline timeline;

    public EffectTimer(Timeline timeline) {
        this.timeline = timeline;
    }

    public void update(int totalMs, int currentMs) {
        ImageLayer layer = timeline.videoLayer;
        if (layer != null) {
            layer.currentTime = currentMs;
        }
    }
}
