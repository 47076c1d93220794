/*
 * The volume panel of one clip: a seek bar shows the clip's volume and writes each change straight
 * into the clip's volume and muted fields, while the clip plays on a controller of the panel's
 * own. init must be called after construction; until then start and pause do nothing and isPlaying
 * is false. dismiss pauses and releases the controller, removes the panel from its parent and
 * tells the listener.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.editor.MainPlaybackController;
import app.editor.media.ClipItem;
import app.editor.media.MediaListener;
import app.editor.timeline.Playable;
import app.editor.timeline.VolumeClickListener;
import app.editor.timeline.VolumeLabelUpdateTask;

import com.bradalio.newvideo.creator.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The volume panel of a video clip: 0..100 with the value over the thumb; 0 mutes the clip. It
 * plays the clip on its own controller while it is open.
 */
public class VolumeView extends FrameLayout implements Playable, SeekBar.OnSeekBarChangeListener {

    public interface Listener {
        void onVolumeViewClosed();
    }

    private final ClipItem clip;
    private Listener listener;
    private MainPlaybackController controller;
    private final SeekBar seekBar;
    private final VolumeLabelUpdateTask labelTask;

    public VolumeView(Context context, ClipItem clip) {
        super(context);
        this.clip = clip;
        LayoutInflater.from(context).inflate(R.layout.view_volume, this, true);
        seekBar = findViewById(R.id.volume_seek);
        labelTask = new VolumeLabelUpdateTask(this, findViewById(R.id.volume_label), seekBar);
        ((TextView) findViewById(R.id.panel_title)).setText(R.string.volume_title);
        findViewById(R.id.panel_cancel).setVisibility(INVISIBLE);
        findViewById(R.id.panel_done).setOnClickListener(new VolumeClickListener(this));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the clip's volume and hands the panel's player to the editor. */
    public void init() {
        // A muted clip shows 0 whatever volume it keeps, so a muted clip with volume 80 opens with
        // the thumb at 0.
        seekBar.setProgress(clip.muted ? 0 : clip.volume);
        // Set after setProgress, so the initial value does not call onProgressChanged and rewrite
        // the clip.
        seekBar.setOnSeekBarChangeListener(this);
        post(labelTask);
        controller = new MainPlaybackController(getContext());
        controller.setMedia(new ArrayList<>(Collections.singletonList(clip)));
        if (getContext() instanceof MediaListener) {
            ((MediaListener) getContext()).onPlaybackReady(controller);
        }
    }

    public void dismiss() {
        if (controller != null) {
            controller.pause();
            controller.release();
            // With the controller gone, start, pause and isPlaying become no-ops after dismiss.
            controller = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onVolumeViewClosed();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser is not checked, so any progress change updates the clip. 0 sets volume 0 and
        // mutes; any other value unmutes.
        clip.volume = progress;
        clip.muted = progress == 0;
        post(labelTask);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (controller != null) {
            // The clip is handed to the controller again only when the touch ends, not on each
            // step of a drag.
            controller.bindClip(clip);
        }
    }

    @Override
    public void start() {
        if (controller != null) {
            controller.play();
        }
    }

    @Override
    public void pause() {
        if (controller != null) {
            controller.pause();
        }
    }

    @Override
    public boolean isPlaying() {
        return controller != null && controller.isPlaying();
    }
}
