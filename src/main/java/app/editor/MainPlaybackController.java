package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import app.editor.media.AudioMixer;
import app.editor.media.ClipItem;
import app.editor.media.EffectModel;
import app.editor.media.MusicSelection;
import app.editor.media.ReleaseTask;
import app.editor.media.TimeRange;
import app.util.FileUtil;
import video.render.CoordsSource;
import video.render.CubeCoordsSource;
import video.render.FrameListener;
import video.render.TextureSource;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The editor's preview player. It plays the clip list in order on a clock (a main-looper tick):
 * a video clip through ExoPlayer from its trimmed start at its speed, which follows the clock, an
 * image for its duration. It is also the renderer's source: the video texture (ExoPlayer's output
 * through a SurfaceTexture) or the image texture, their texture coordinates and the placement of
 * the frame in the view.
 */
public class MainPlaybackController extends EffectModel implements TextureSource, CoordsSource, CubeCoordsSource, FrameListener {
    private static final String TAG = "MainPlaybackController";
    private static final long FRAME_MS = 33;
    /** How far ExoPlayer may run from the clock before it is seeked back. */
    private static final long DRIFT_MS = 250;
    /** Per vertex (bottom-left, bottom-right, top-left, top-right), the vertex it takes its texture point from when the frame turns 90 degrees clockwise. */
    private static final int[] TURN = {1, 3, 0, 2};

    /** What the editor hears from the player. */
    public interface Callback {
        void onPlayStarted();

        void onPlayPaused();

        void onProgress(long currentMs, long totalMs);

        /** true: draw the frame; false: the player stopped producing frames. */
        void onRenderRequest(boolean on);

        void onCurrentMediaChanged(ClipItem clip);
    }

    public Callback listener;
    /** The position on the whole timeline, in ms. */
    public long currentPosition;
    public AudioMixer audioMixer = new AudioMixer();

    private final Context context;
    private final List<ClipItem> clips = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** The ExoPlayer of the video clips, made at the first one. */
    public final PlayerHolder holder = new PlayerHolder();
    private volatile ClipItem current;
    private boolean playing;
    private long lastTick;
    private String loadedPath;

    // Owned by the GL thread.
    private int videoTexture = -1;
    private int imageTexture = -1;
    private String imagePath;
    private SurfaceTexture surfaceTexture;
    private volatile Surface surface;
    private final float[] transform = new float[16];
    private volatile float[] textureCoords;
    private float[] cubeCoords;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            currentPosition += now - lastTick;
            lastTick = now;
            if (currentPosition >= totalDuration) {
                currentPosition = totalDuration;
                report();
                pause();
                return;
            }
            show(false);
            audioMixer.sync(currentPosition, true, false);
            report();
            if (listener != null) {
                listener.onRenderRequest(true);
            }
            handler.postDelayed(this, FRAME_MS);
        }
    };

    /** A new video frame while paused (after a seek) is drawn at once. */
    private final Runnable frameReady = new Runnable() {
        @Override
        public void run() {
            if (!playing && listener != null) {
                listener.onRenderRequest(true);
            }
        }
    };

    public MainPlaybackController(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Takes the clips in order (the list is copied) and shows the first one. */
    public void setMedia(List<ClipItem> media) {
        clips.clear();
        clips.addAll(media);
        current = null;
        currentPosition = 0;
        refresh();
    }

    public ClipItem getCurrentMedia() {
        return current;
    }

    /** Pauses while a panel edits the current clip. */
    public void pauseForEdit() {
        pause();
    }

    public boolean isPlaying() {
        return playing;
    }

    public void play() {
        if (clips.isEmpty() || playing) {
            return;
        }
        if (currentPosition >= totalDuration) {
            currentPosition = 0;
        }
        playing = true;
        lastTick = SystemClock.uptimeMillis();
        show(true);
        audioMixer.sync(currentPosition, true, true);
        if (listener != null) {
            listener.onPlayStarted();
        }
        handler.post(tick);
    }

    public void pause() {
        playing = false;
        handler.removeCallbacks(tick);
        if (holder.player != null) {
            holder.player.setPlayWhenReady(false);
        }
        audioMixer.sync(currentPosition, false, false);
        if (listener != null) {
            listener.onPlayPaused();
            listener.onRenderRequest(false);
        }
    }

    /** Plays from the current position, with the clips as they are now. */
    public void restart() {
        seekTo(currentPosition);
        play();
    }

    /** Goes to that position; the editor hears the position and length once its views are ready. */
    public void seekTo(long ms) {
        if (clips.isEmpty()) {
            return;
        }
        currentPosition = Math.max(0, Math.min(ms, totalDuration));
        show(true);
        audioMixer.sync(currentPosition, playing, true);
        if (!playing && listener != null) {
            listener.onRenderRequest(true);
        }
        handler.post(this::report);
    }

    /** Goes to the start of clip {@code index} and tells the editor the new position. */
    public void seekToIndex(int index) {
        if (index < 0 || index >= clips.size()) {
            return;
        }
        seekTo(startOf(index));
        report();
    }

    public int indexOf(ClipItem clip) {
        return clips.indexOf(clip);
    }

    /** Places the music on the timeline (its end at the latest at the video's end) and plays it with the preview. */
    public void addMusic(MusicSelection music) {
        music.totalDuration = totalDuration;
        if (music.endTime == 0) {
            music.endTime = Math.min(music.startTime + music.duration - music.clipStart, totalDuration);
        }
        audioMixer.addMusic(music);
        audioMixer.sync(currentPosition, playing, true);
    }

    /** Frees ExoPlayer and the music; playing again, or adding music, takes them up anew. */
    public void release() {
        playing = false;
        handler.removeCallbacks(tick);
        new ReleaseTask(holder).run();
        loadedPath = null;
        audioMixer.release();
    }

    /** The clip's trim, speed or duration changed. */
    public void bindClip(ClipItem clip) {
        refresh();
    }

    /** Inserts the clip after {@code afterIndex}. */
    public void bindClipAt(ClipItem clip, int afterIndex) {
        clips.add(afterIndex + 1, clip);
        refresh();
    }

    public void unbindClip(ClipItem clip) {
        clips.remove(clip);
        refresh();
    }

    public void swap(int a, int b) {
        Collections.swap(clips, a, b);
        refresh();
    }

    /** After a change to the list: the new length, and the clip under the position shown again. */
    private void refresh() {
        totalDuration = 0;
        for (ClipItem clip : clips) {
            totalDuration += clip.getPlayDuration();
        }
        if (clips.isEmpty()) {
            current = null;
            return;
        }
        seekTo(currentPosition);
    }

    private long startOf(int index) {
        long start = 0;
        for (int i = 0; i < index; i++) {
            start += clips.get(i).getPlayDuration();
        }
        return start;
    }

    private void report() {
        if (listener != null) {
            listener.onProgress(currentPosition, totalDuration);
        }
    }

    /** Makes the clip under the position the current one; with seek, ExoPlayer is put at the position. */
    private void show(boolean seek) {
        int index = 0;
        long start = 0;
        while (index < clips.size() - 1 && currentPosition >= start + clips.get(index).getPlayDuration()) {
            start += clips.get(index).getPlayDuration();
            index++;
        }
        ClipItem clip = clips.get(index);
        boolean changed = clip != current;
        current = clip;
        if (changed && listener != null) {
            listener.onCurrentMediaChanged(clip);
        }
        followClock(start, changed || seek);
    }

    /** Keeps ExoPlayer on the current video clip at the clock's position. */
    private void followClock(long clipStart, boolean seek) {
        ClipItem clip = current;
        SimpleExoPlayer player = holder.player;
        if (!(clip instanceof TimeRange)) {
            if (player != null) {
                player.setPlayWhenReady(false);
            }
            return;
        }
        TimeRange range = (TimeRange) clip;
        if (player == null) {
            player = createPlayer();
            if (player == null) {
                return;
            }
        }
        if (!range.path.equals(loadedPath)) {
            File file = new File(range.path);
            player.setMediaItem(MediaItem.fromUri(file.isAbsolute() ? Uri.fromFile(file) : Uri.parse(range.path)));
            player.prepare();
            loadedPath = range.path;
            seek = true;
        }
        float rate = Math.max(range.speed, ClipItem.MIN_SPEED);
        long target = range.startTime + (long) ((currentPosition - clipStart) * rate);
        if (seek) {
            player.setPlaybackParameters(new PlaybackParameters(rate));
            player.setVolume(range.muted ? 0 : range.volume / 100f);
            player.seekTo(target);
        } else if (player.getPlaybackState() == Player.STATE_READY && Math.abs(player.getCurrentPosition() - target) > DRIFT_MS) {
            player.seekTo(target);
        }
        player.setPlayWhenReady(playing);
    }

    private SimpleExoPlayer createPlayer() {
        try {
            SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
            player.addListener(new Player.Listener() {
                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    FileUtil.log(TAG, "player error: " + error);
                }
            });
            if (surface != null) {
                player.setVideoSurface(surface);
            }
            holder.player = player;
            return player;
        } catch (RuntimeException e) {
            FileUtil.log(TAG, "no player: " + e);
            return null;
        }
    }

    /** Reads a clip's shown size (a video's after its rotation tag) and a video's length from its file. */
    public static void probe(ClipItem clip) {
        if (clip.mediaType == 1) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(clip.path, options);
            clip.width = Math.max(options.outWidth, 0);
            clip.height = Math.max(options.outHeight, 0);
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(clip.path);
            int width = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int height = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int rotation = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            boolean turned = rotation == 90 || rotation == 270;
            clip.width = turned ? height : width;
            clip.height = turned ? width : height;
            if (clip.sourceDuration <= 0) {
                clip.sourceDuration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            }
        } catch (RuntimeException e) {
            FileUtil.log(TAG, "cannot read " + clip.path + ": " + e);
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parse(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** On the GL thread before each frame: the textures, the newest video frame and the texture coordinates. */
    @Override
    public void onFrame() {
        if (videoTexture == -1) {
            videoTexture = newTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            surfaceTexture = new SurfaceTexture(videoTexture);
            surfaceTexture.setOnFrameAvailableListener(st -> handler.post(frameReady));
            surface = new Surface(surfaceTexture);
            handler.post(() -> {
                if (holder.player != null) {
                    holder.player.setVideoSurface(surface);
                }
            });
        }
        try {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transform);
        } catch (RuntimeException e) {
            FileUtil.log(TAG, "updateTexImage: " + e);
        }
        ClipItem clip = current;
        if (clip == null) {
            textureCoords = null;
            return;
        }
        if (clip.mediaType == 1 && !clip.path.equals(imagePath)) {
            loadImage(clip.path);
        }
        textureCoords = mapTexturePoints(clip, clip.texturePoints, clip.mediaType == 1 ? null : transform);
    }

    /**
     * Texture points of the clip (its own, or the saver's whole frame) turned by its rotation (a
     * mirrored clip turns the other way, so that the mirror stays on the screen's x), then mapped
     * into the texture: through the SurfaceTexture transform for a video, upside down for an image
     * (a bitmap's first row is at t = 0).
     */
    public static float[] mapTexturePoints(ClipItem clip, float[] points, float[] m) {
        int turns = (clip.flipped ? 360 - clip.rotation : clip.rotation) % 360 / 90;
        float[] out = new float[8];
        for (int i = 0; i < 4; i++) {
            int from = i;
            for (int k = 0; k < turns; k++) {
                from = TURN[from];
            }
            float u = points[2 * from];
            float v = points[2 * from + 1];
            if (m == null) {
                out[2 * i] = u;
                out[2 * i + 1] = 1 - v;
            } else {
                out[2 * i] = m[0] * u + m[4] * v + m[12];
                out[2 * i + 1] = m[1] * u + m[5] * v + m[13];
            }
        }
        return out;
    }

    private static int newTexture(int target) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(target, ids[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return ids[0];
    }

    /** Uploads the image, scaled down to at most 2048 px a side, into the image texture. */
    private void loadImage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (imageTexture == -1) {
            imageTexture = newTexture(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, imageTexture);
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        }
        imagePath = path;
    }

    @Override
    public boolean isActive() {
        return current != null;
    }

    @Override
    public int getTextureId() {
        ClipItem clip = current;
        if (clip == null) {
            return -1;
        }
        if (clip.mediaType == 1) {
            return clip.path.equals(imagePath) ? imageTexture : -1;
        }
        return videoTexture;
    }

    @Override
    public int getType() {
        ClipItem clip = current;
        return clip == null ? 0 : clip.mediaType;
    }

    @Override
    public float[] getVertexCoords() {
        return cubeCoords;
    }

    @Override
    public float[] getTextureCoords() {
        return textureCoords;
    }

    /** The frame as shown (cropped, turned), as large as fits in the view and centred; x, y per vertex. */
    @Override
    public float[] computeCubeCoords(int viewWidth, int viewHeight) {
        ClipItem clip = current;
        if (clip == null || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        if (clip.width <= 0 || clip.height <= 0) {
            probe(clip);
        }
        float view = (float) viewWidth / viewHeight;
        float ratio = clip.getRatio() > 0 ? clip.getRatio() : view;
        float x = ratio < view ? ratio / view : 1;
        float y = ratio > view ? view / ratio : 1;
        cubeCoords = new float[]{-x, -y, x, -y, -x, y, x, y};
        return cubeCoords;
    }
}
