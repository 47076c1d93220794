package app.editor.draft.audio;

import android.util.Log;

import app.editor.draft.ShareParam;
import app.editor.draft.VideoSaver;
import app.editor.media.ClipItem;
import app.editor.media.MusicSelection;
import app.editor.media.TimeRange;

import com.bradalio.newvideo.creator.save.audio.guard.AudioNativeUtils;

import java.io.RandomAccessFile;

/**
 * Mixes a save's sound into one raw PCM file (16-bit little-endian, SAMPLE_RATE, CHANNELS): each
 * video clip's own audio at its place in the video (its trim, speed and volume; muted clips and
 * images are silent) and each music item from its start to its end. It runs on the caller's
 * thread and reports through its listener.
 */
public class AudioComposer {
    public static final int SAMPLE_RATE = 44100;
    public static final int CHANNELS = 2;

    public interface AudioComposeListener {
        void onComposeStopped();

        void onComposeFinished(String mixedPath);

        void onComposeProgress(float progress);
    }

    /** Set to ask a running compose to stop. */
    public volatile boolean stopped;
    public AudioNativeUtils nativeUtils;
    public final ShareParam param;
    public final String outputPath;
    public final AudioComposeListener listener;

    public AudioComposer(ShareParam param, String outputPath, AudioComposeListener listener) {
        this.param = param;
        this.outputPath = outputPath;
        this.listener = listener;
    }

    private static long frames(long ms) {
        return ms * SAMPLE_RATE / 1000;
    }

    /** Writes the mix to outputPath, then calls onComposeFinished, or onComposeStopped. */
    public void compose() {
        nativeUtils = new AudioNativeUtils(SAMPLE_RATE, CHANNELS);
        long total = VideoSaver.totalDuration(param);
        long spanSum = 0;
        if (param.media != null) {
            for (ClipItem clip : param.media) {
                spanSum += clip instanceof TimeRange ? clip.getPlayDuration() : 0;
            }
        }
        if (param.musics != null) {
            for (MusicSelection music : param.musics) {
                spanSum += music.getDuration();
            }
        }
        final float all = Math.max(1, spanSum);
        try (RandomAccessFile file = new RandomAccessFile(outputPath, "rw")) {
            file.setLength(0);
            file.setLength(frames(total) * CHANNELS * 2);
            long done = 0;
            long offset = 0;
            if (param.media != null) {
                for (ClipItem clip : param.media) {
                    long length = clip.getPlayDuration();
                    if (clip instanceof TimeRange && !clip.muted) {
                        TimeRange range = (TimeRange) clip;
                        if (!add(file, clip.path, range.startTime, range.getEndTime(), clip.volume,
                                VideoSaver.speedOf(clip), offset, Math.min(offset + length, total), done, length, all)) {
                            listener.onComposeStopped();
                            return;
                        }
                    }
                    done += clip instanceof TimeRange ? length : 0;
                    offset += length;
                }
            }
            if (param.musics != null) {
                for (MusicSelection music : param.musics) {
                    long length = music.getDuration();
                    if (!add(file, music.path, music.clipStart, music.clipStart + length, 100, 1f,
                            music.startTime, Math.min(music.startTime + length, total), done, length, all)) {
                        listener.onComposeStopped();
                        return;
                    }
                    done += length;
                }
            }
        } catch (Exception e) {
            Log.e("AudioComposer", "mix failed", e);
            listener.onComposeStopped();
            return;
        }
        listener.onComposeFinished(outputPath);
    }

    /**
     * Adds one source's span (source ms from..to) at timeline ms at..end. A source that can't be
     * read stays silent. Returns false when stopped.
     */
    private boolean add(RandomAccessFile file, String path, long from, long to, int volume, float speed,
                        long at, long end, final long done, final long length, final float all) {
        if (stopped || nativeUtils.isStopped()) {
            return false;
        }
        if (path == null || end <= at) {
            return true;
        }
        try {
            return nativeUtils.decodeInto(path, from, to, volume, speed, file, frames(at), frames(end),
                    new AudioNativeUtils.DecodeProgress() {
                        @Override
                        public void onProgress(float p) {
                            listener.onComposeProgress((done + p * length) / all);
                        }
                    }) && !stopped;
        } catch (Exception e) {
            Log.e("AudioComposer", "skipped " + path, e);
            return !stopped;
        }
    }
}
