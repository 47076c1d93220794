package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.Collections;

import app.editor.MainPlaybackController;
import app.editor.media.ClipItem;
import app.editor.media.MediaListener;

/**
 * A view of the editor's layout (single_edit) that plays the clip chosen in the single-clip panel
 * on a player of its own, handed to the editor while the panel is open. It draws nothing.
 */
public class SingleEdit extends View implements SingleView.ActionListener {
    private MainPlaybackController player;

    public SingleEdit(Context context) {
        super(context);
    }

    public SingleEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onItemSelected(ClipItem clip) {
        if (player == null) {
            player = new MainPlaybackController(getContext());
        }
        player.setMedia(Collections.singletonList(clip));
        player.seekTo(0);
        bind();
    }

    /** The clip's new speed plays from its start. */
    @Override
    public void apply(ClipItem clip, float value) {
        if (player != null) {
            player.bindClip(clip);
            player.seekTo(0);
            play();
        }
    }

    @Override
    public void play() {
        if (player != null) {
            // Another panel (trim) may have had the preview in between.
            bind();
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
    public void stop() {
        if (player != null) {
            player.pause();
            player.release();
            player = null;
        }
    }

    @Override
    public void sync() {
        if (player != null) {
            player.seekTo(player.currentPosition);
        }
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    private void bind() {
        if (getContext() instanceof MediaListener) {
            ((MediaListener) getContext()).onPlaybackReady(player);
        }
    }
}
