package app.editor;

import android.content.Context;

import app.editor.media.AudioMixer;
import app.editor.media.ClipItem;
import app.editor.media.EffectModel;
import app.editor.media.MusicSelection;
import video.render.CoordsSource;
import video.render.CubeCoordsSource;
import video.render.FrameListener;
import video.render.TextureSource;

import java.util.ArrayList;
import java.util.List;

/** The editor's preview player. */
public class MainPlaybackController extends EffectModel implements TextureSource, CoordsSource, CubeCoordsSource, FrameListener {

    public interface Callback {
        void onPlayStarted();

        void onPlayPaused();

        void onProgress(long currentMs, long totalMs);

        void onRenderRequest(boolean on);

        void onCurrentMediaChanged(ClipItem clip);
    }

    public Callback listener;
    public long currentPosition;
    public AudioMixer audioMixer;
    public final List<ClipItem> clips = new ArrayList<>();

    public MainPlaybackController(Context context) {
        audioMixer = new AudioMixer(context);
    }

    public void setMedia(List<ClipItem> media) { clips.clear(); clips.addAll(media); }
    public ClipItem getCurrentMedia() { return clips.isEmpty() ? null : clips.get(0); }
    public void pauseForEdit() { pause(); }
    public boolean isPlaying() { return false; }
    public void pause() { }
    public void play() { }
    public void restart() { }
    public void seekTo(long ms) { currentPosition = ms; }
    public void seekToIndex(int index) { }
    public int indexOf(ClipItem clip) { return clips.indexOf(clip); }
    public void addMusic(MusicSelection music) { audioMixer.addMusic(music); }
    public void release() { }
    public void bindClip(ClipItem clip) { }
    public void bindClipAt(ClipItem clip, int afterIndex) { clips.add(afterIndex + 1, clip); }
    public void unbindClip(ClipItem clip) { clips.remove(clip); }
    public void swap(int a, int b) { }

    @Override public void onFrame() { }
    @Override public boolean isActive() { return true; }
    @Override public int getTextureId() { return -1; }
    @Override public int getType() { return 0; }
    @Override public float[] getVertexCoords() { return null; }
    @Override public float[] getTextureCoords() { return null; }
    @Override public float[] computeCubeCoords(int viewWidth, int viewHeight) { return null; }
}
