/*
 * Edits which part of a song one timeline music item plays. setShow must come first: it stores the
 * item, copies the range in milliseconds and gives the MusicClipView the range as ratios of the
 * song's length. onRangeChanged turns ratios back into milliseconds. Play creates a MediaPlayer on
 * first use, and rangeEndTask pauses it at the end of the range. Only Done writes the range back
 * to the item; every button except the play button and the one that opens the device's music list
 * ends in dismiss, which releases the player.
 */
package com.bradalio.newvideo.creator.music;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.editor.audio.ProgressListener;
import app.editor.media.MusicSelection;
import app.editor.timeline.Playable;
import app.editor.timeline.SoundTimeRange;
import app.util.FileUtil;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.view.MusicClipView;

/**
 * The music edit panel of one music item on the timeline: the part of the song it plays (chosen
 * on a MusicClipView, played here on a MediaPlayer), delete, and the way to the device's music.
 * Done applies the range: the song's clipStart and the item's end on the timeline.
 */
public class MusicView extends FrameLayout implements Playable, ProgressListener, View.OnClickListener {

    public interface Listener {
        void onMusicViewClosed();

        void deleteMusic(SoundTimeRange item);

        void onMusicChanged();

        void showMusicLocal();
    }

    private Listener listener;
    /**
     * Set by setShow; onClick, start and songLength all dereference it.
     */
    private SoundTimeRange item;
    /** The range being chosen, in ms of the song. */
    private long clipStart, length;
    private MediaPlayer player;
    private final TextView rangeText;
    private final View playButton;
    /**
     * Polls every 100 ms while playing and pauses once the position reaches the range's end, up to
     * about 100 ms late. Example: clipStart 5000 and length 10000 pause at or just after 15000. It
     * stops rescheduling as soon as playback has stopped.
     */
    private final Runnable rangeEndTask = new Runnable() {
        @Override
        public void run() {
            if (isPlaying() && player.getCurrentPosition() >= clipStart + length) {
                pause();
            } else if (isPlaying()) {
                postDelayed(this, 100);
            }
        }
    };

    public MusicView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_music, this, true);
        rangeText = findViewById(R.id.music_edit_range);
        playButton = findViewById(R.id.music_edit_play);
        // All five buttons go to onClick, which tells them apart by id.
        for (int id : new int[]{R.id.music_edit_play, R.id.music_edit_delete, R.id.music_edit_local, R.id.panel_cancel, R.id.panel_done}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows the music item: its name and the part of its song that it plays. */
    public void setShow(SoundTimeRange item) {
        this.item = item;
        MusicSelection music = item.sound;
        ((TextView) findViewById(R.id.music_edit_name)).setText(music.name);
        ((TextView) findViewById(R.id.panel_title)).setText(R.string.music_title);
        clipStart = music.clipStart;
        // The range length comes from the item's sound getDuration, not from the song's full
        // duration.
        length = music.getDuration();
        float songLength = songLength();
        ((MusicClipView) findViewById(R.id.music_edit_clip)).setRange(clipStart / songLength, (clipStart + length) / songLength, this);
        showRange();
    }

    private float songLength() {
        // Without a known duration the range itself is the song's length, so its end ratio is 1;
        // max(1, …) keeps the divisor from being 0 when everything is 0.
        return Math.max(1, item.sound.duration > 0 ? item.sound.duration : clipStart + length);
    }

    private void showRange() {
        rangeText.setText(FileUtil.formatTime(clipStart) + " - " + FileUtil.formatTime(clipStart + length));
    }

    @Override
    public void onRangeChanged(float startRatio, float endRatio) {
        float songLength = songLength();
        // Example: ratios 0.1 and 0.25 on a 200000 ms song give clipStart 20000 and length 30000.
        clipStart = Math.round(startRatio * songLength);
        length = Math.round(endRatio * songLength) - clipStart;
        showRange();
        // While playing, the player jumps to the new start; rangeEndTask then checks against the
        // new end.
        if (isPlaying()) {
            player.seekTo((int) clipStart);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.music_edit_play) {
            if (isPlaying()) {
                pause();
            } else {
                start();
            }
        } else if (id == R.id.music_edit_delete) {
            if (listener != null) {
                listener.deleteMusic(item);
            }
            dismiss();
        } else if (id == R.id.music_edit_local) {
            pause();
            if (listener != null) {
                listener.showMusicLocal();
            }
        } else if (id == R.id.panel_done) {
            // The range goes to the song's clipStart, and the item keeps its start time while its
            // end moves. Example: startTime 4000 and length 30000 give end 34000.
            item.sound.clipStart = clipStart;
            item.setEndTime(item.startTime + length);
            if (listener != null) {
                listener.onMusicChanged();
            }
            dismiss();
        } else {
            // Cancel writes nothing back, so the edited range is dropped.
            dismiss();
        }
    }

    public void dismiss() {
        // The end check is removed and the player released; a later start would create and prepare
        // a new one.
        removeCallbacks(rangeEndTask);
        if (player != null) {
            player.release();
            player = null;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onMusicViewClosed();
        }
    }

    /** Plays the chosen range of the song; it stops at the range's end. */
    @Override
    public void start() {
        try {
            // The player is created and prepared synchronously once, then reused across pause and
            // start.
            if (player == null) {
                player = new MediaPlayer();
                player.setDataSource(item.sound.path);
                player.prepare();
            }
            // Every start begins again at clipStart; it does not resume where pause left off.
            player.seekTo((int) clipStart);
            player.start();
            playButton.setSelected(true);
            postDelayed(rangeEndTask, 100);
        } catch (Exception e) {
            // The player is released so that the next start tries again with a fresh one.
            FileUtil.log("MusicView", "cannot play " + item.sound.path + ": " + e);
            if (player != null) {
                player.release();
                player = null;
            }
        }
    }

    @Override
    public void pause() {
        // The play button is deselected even if nothing was playing.
        removeCallbacks(rangeEndTask);
        if (isPlaying()) {
            player.pause();
        }
        playButton.setSelected(false);
    }

    @Override
    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }
}
