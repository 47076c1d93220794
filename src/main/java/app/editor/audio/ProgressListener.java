package app.editor.audio;

/** Told the range chosen on a MusicClipView, as ratios of the song's length (0..1). */
public interface ProgressListener {
    void onRangeChanged(float startRatio, float endRatio);
}
