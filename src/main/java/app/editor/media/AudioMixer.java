package app.editor.media;

import android.media.MediaPlayer;

import app.util.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the project's music in time with the preview: each song sounds while the position is
 * between its startTime and endTime, from clipStart ms into the song.
 */
public class AudioMixer {
    public final List<MusicSelection> musics = new ArrayList<>();
    /** The player of each song under the position; null for a song whose file did not open. */
    public final Map<MusicSelection, MediaPlayer> players = new HashMap<>();

    public void addMusic(MusicSelection music) {
        musics.add(music);
    }

    /** Stops the song and drops it; returns whether it was there. */
    public boolean removeMusic(MusicSelection music) {
        close(music);
        return musics.remove(music);
    }

    /**
     * Brings the songs in line with the position: those under it play (or pause while the preview
     * is paused), the others stop. With seek, the playing ones are put back at their offset.
     */
    public void sync(long position, boolean playing, boolean seek) {
        for (MusicSelection music : musics) {
            long end = music.endTime > music.startTime ? music.endTime : music.startTime + music.getDuration();
            if (position < music.startTime || position >= end) {
                close(music);
                continue;
            }
            MediaPlayer player = players.get(music);
            if (!playing) {
                if (player != null && player.isPlaying()) {
                    player.pause();
                }
                continue;
            }
            boolean start = seek;
            if (!players.containsKey(music)) {
                player = open(music);
                players.put(music, player);
                start = true;
            }
            if (player != null && start) {
                player.seekTo((int) (music.clipStart + position - music.startTime));
                player.start();
            }
        }
    }

    /** Stops every song and forgets them; the editor adds them again when it comes back. */
    public void release() {
        for (MusicSelection music : musics) {
            close(music);
        }
        musics.clear();
    }

    private MediaPlayer open(MusicSelection music) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(music.path);
            player.prepare();
            return player;
        } catch (Exception e) {
            FileUtil.log("AudioMixer", "cannot play " + music.path + ": " + e);
            player.release();
            return null;
        }
    }

    private void close(MusicSelection music) {
        MediaPlayer player = players.remove(music);
        if (player != null) {
            player.release();
        }
    }
}
