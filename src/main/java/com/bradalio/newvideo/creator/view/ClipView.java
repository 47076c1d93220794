package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;
import java.util.List;

import app.editor.MainPlaybackController;
import app.editor.media.ClipItem;
import app.editor.media.MediaListener;
import app.editor.media.TimeRange;
import app.editor.timeline.ClipEditClickListener;
import app.editor.timeline.ClipLabelAlignTask;
import app.editor.timeline.ClipLabelCenterTask;
import app.editor.timeline.ClipLabelEndTask;
import app.editor.timeline.ClipModeCenterListener;
import app.editor.timeline.ClipModeLeftListener;
import app.editor.timeline.ClipModeRightListener;
import app.editor.timeline.ClipPlayClickListener;
import app.editor.timeline.ClipSeekListener;
import app.editor.timeline.ClipSeekUpdateTask;
import app.editor.timeline.Playable;

/**
 * The trim panel. For a video clip: keep a range (mode 0), cut out the middle (1) or split at a
 * point (2), chosen with the handles over the clip's frames; the part chosen plays on the panel's
 * own player over a copy of the clip. For an image: how long it shows, 0 to 10 s.
 */
public class ClipView extends FrameLayout implements Playable, ClipFrame.Listener {

    /** What the editor does for the panel. */
    public interface Listener {
        /** The clip's trim or duration changed. */
        void onMediaChanged(ClipItem clip);

        void onClipViewClosed();

        /** A cut or a split: {@code added} is the second part, to go right after {@code old}. */
        void onInsertMedia(ClipItem old, ClipItem added);
    }

    private final ClipItem media;
    private Listener listener;
    private MainPlaybackController player;
    private int durationSeconds;
    private int leftLabelX, centerLabelX, rightLabelX;
    private View indicator;
    private TextView[] labels;
    private int mode;
    private ClipFrame clipFrame;
    /** Mode 0's range, kept while another mode is shown. */
    private float clipStart = 0f, clipEnd = 1f;

    public ClipView(Context context, ClipItem media) {
        super(context);
        this.media = media;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void init() {
        inflate(getContext(), R.layout.view_clip, this);
        findViewById(R.id.clip_cancel).setOnClickListener(new ClipPlayClickListener(this));
        findViewById(R.id.clip_confirm).setOnClickListener(new ClipEditClickListener(this));
        clipFrame = findViewById(R.id.clip_frame);
        if (media instanceof TimeRange) {
            labels = new TextView[]{findViewById(R.id.clip_mode_keep), findViewById(R.id.clip_mode_cut),
                    findViewById(R.id.clip_mode_split)};
            indicator = findViewById(R.id.clip_indicator);
            labels[0].setOnClickListener(new ClipModeLeftListener(this));
            labels[1].setOnClickListener(new ClipModeCenterListener(this));
            labels[2].setOnClickListener(new ClipModeRightListener(this));
            labels[0].post(new ClipLabelAlignTask(this, labels[0]));
            labels[1].post(new ClipLabelCenterTask(this, labels[1]));
            labels[2].post(new ClipLabelEndTask(this, labels[2]));
            clipFrame.setListener(this);
            clipFrame.setMedia((TimeRange) media);
            setMode(this, 0);
            player = new MainPlaybackController(getContext());
            applyClipRange(0f, 1f);
            if (getContext() instanceof MediaListener) {
                ((MediaListener) getContext()).onPlaybackReady(player);
            }
        } else {
            findViewById(R.id.clip_modes).setVisibility(GONE);
            clipFrame.setVisibility(GONE);
            findViewById(R.id.clip_image_p).setVisibility(VISIBLE);
            SeekBar seekBar = findViewById(R.id.clip_seek);
            TextView label = findViewById(R.id.clip_seek_label);
            seekBar.setOnSeekBarChangeListener(new ClipSeekListener(this, label));
            seekBar.setProgress((int) Math.min(100, media.duration / 100));
            durationSeconds = seekBar.getProgress() / 10;
            seekBar.post(new ClipSeekUpdateTask(this, seekBar, label));
        }
    }

    /** Closes the panel; the editor then takes its own player back. */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (player != null) {
            player.pause();
            player.release();
        }
        if (listener != null) {
            listener.onClipViewClosed();
        }
    }

    /** Mode 0: keep start..end (ratios of the clip). */
    public void applyClipRange(float start, float end) {
        clipStart = start;
        clipEnd = end;
        clipFrame.setRange(start, end);
        preview();
    }

    /** Mode 1: cut out start..end. */
    public void applyCenterRange(float start, float end) {
        clipFrame.setRange(start, end);
        preview();
    }

    /** Mode 2: split at ratio. */
    public void applySplitRatio(float ratio) {
        clipFrame.setRange(ratio, ratio);
        preview();
    }

    @Override
    public void onRangeChanged(float start, float end) {
        if (mode == 0) {
            applyClipRange(start, end);
        } else if (mode == 1) {
            applyCenterRange(start, end);
        } else {
            applySplitRatio(start);
        }
        start();
    }

    /** Plays the parts the clip would become, from the first one's start. */
    private void preview() {
        if (player == null) {
            return;
        }
        TimeRange first = (TimeRange) media.copy();
        TimeRange second = cut(first);
        List<ClipItem> parts = new ArrayList<>();
        parts.add(first);
        if (second != null) {
            parts.add(second);
        }
        player.setMedia(parts);
        player.seekTo(0);
    }

    /**
     * Cuts {@code clip} as the mode and the handles say: trims it to the kept range (mode 0) or to
     * the first part, and returns the second part (modes 1 and 2) or null.
     */
    private TimeRange cut(TimeRange clip) {
        long from = clip.startTime, length = clip.getDuration();
        float a = clipFrame.getStart(), b = mode == 2 ? a : clipFrame.getEnd();
        if (mode == 0) {
            clip.startTime = from + Math.round(a * length);
            clip.endTime = from + Math.round(b * length);
            return null;
        }
        TimeRange second = (TimeRange) clip.copy();
        clip.endTime = from + Math.round(a * length);
        second.startTime = from + Math.round(b * length);
        return second;
    }

    @Override
    public void start() {
        if (player != null) {
            player.play();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public static ClipItem getMedia(ClipView v) {
        return v.media;
    }

    /** Confirms a video clip: trims it, or makes its second part and reports it, then closes. */
    public static void applyVideoClip(ClipView v) {
        TimeRange second = v.cut((TimeRange) v.media);
        v.dismiss();
        if (v.listener != null) {
            if (second != null) {
                v.listener.onInsertMedia(v.media, second);
            }
            v.listener.onMediaChanged(v.media);
        }
    }

    public static int getDurationSeconds(ClipView v) {
        return v.durationSeconds;
    }

    public static void setDurationSeconds(ClipView v, int seconds) {
        v.durationSeconds = seconds;
    }

    public static Listener getListener(ClipView v) {
        return v.listener;
    }

    public static int getLeftLabelX(ClipView v) {
        return v.leftLabelX;
    }

    public static void setLeftLabelX(ClipView v, int x) {
        v.leftLabelX = x;
    }

    public static int getCenterLabelX(ClipView v) {
        return v.centerLabelX;
    }

    public static void setCenterLabelX(ClipView v, int x) {
        v.centerLabelX = x;
    }

    public static int getRightLabelX(ClipView v) {
        return v.rightLabelX;
    }

    public static void setRightLabelX(ClipView v, int x) {
        v.rightLabelX = x;
    }

    public static View getIndicator(ClipView v) {
        return v.indicator;
    }

    public static int getIndicatorWidth(ClipView v) {
        return v.indicator == null ? 0 : v.indicator.getWidth();
    }

    public static int getMode(ClipView v) {
        return v.mode;
    }

    /** Sets the mode and marks its label. */
    public static void setMode(ClipView v, int mode) {
        v.mode = mode;
        for (int i = 0; i < v.labels.length; i++) {
            v.labels[i].setTextColor(ContextCompat.getColor(v.getContext(), i == mode ? R.color.clip_handle : R.color.textSecondary));
        }
    }

    public static void moveIndicatorTo(ClipView v, float x) {
        v.indicator.animate().x(x).setDuration(200);
    }

    public static ClipFrame getClipFrame(ClipView v) {
        return v.clipFrame;
    }

    public static float getClipStart(ClipView v) {
        return v.clipStart;
    }

    public static float getClipEnd(ClipView v) {
        return v.clipEnd;
    }
}
