package app.editor.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import app.editor.MainPlaybackController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private final List<String> events = new ArrayList<>();
    private long lastProgress = -1;
    private MainPlaybackController controller;

    @Before
    public void setUp() {
        controller = new MainPlaybackController(RuntimeEnvironment.getApplication());
        controller.listener = new MainPlaybackController.Callback() {
            @Override
            public void onPlayStarted() {
                events.add("started");
            }

            @Override
            public void onPlayPaused() {
                events.add("paused");
            }

            @Override
            public void onProgress(long currentMs, long totalMs) {
                lastProgress = currentMs;
                assertEquals(controller.totalDuration, totalMs);
            }

            @Override
            public void onRenderRequest(boolean on) {
            }

            @Override
            public void onCurrentMediaChanged(ClipItem clip) {
                events.add("clip " + clip.name);
            }
        };
    }

    @After
    public void tearDown() {
        controller.release();
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MediaClip image(String name, long duration) {
        MediaClip clip = new MediaClip();
        clip.name = name;
        clip.path = "/sdcard/" + name + ".jpg";
        clip.duration = duration;
        return clip;
    }

    private static TimeRange video(String name, long start, long end, float speed) {
        TimeRange clip = new TimeRange();
        clip.name = name;
        clip.path = "/sdcard/" + name + ".mp4";
        clip.sourceDuration = 10000;
        clip.startTime = start;
        clip.endTime = end;
        clip.speed = speed;
        return clip;
    }

    @Test
    public void playRunsThroughTheClipsOnTheClockAndStopsAtTheEnd() {
        // 2 s of source at half speed last 4 s, then a 3 s image.
        controller.setMedia(Arrays.asList(video("v", 1000, 3000, 0.5f), image("i", 3000)));
        assertEquals(7000, controller.totalDuration);
        controller.play();
        idle(1000);
        assertTrue(controller.isPlaying());
        assertTrue(Math.abs(controller.currentPosition - 1000) <= 40);
        assertEquals(controller.currentPosition, lastProgress);
        assertEquals("v", controller.getCurrentMedia().name);

        idle(3500);
        assertEquals("i", controller.getCurrentMedia().name);
        idle(3000);
        assertFalse(controller.isPlaying());
        assertEquals(7000, controller.currentPosition);
        assertEquals(Arrays.asList("clip v", "started", "clip i", "paused"), events);

        // Play from the end starts over.
        controller.play();
        assertEquals(0, controller.currentPosition);
        assertEquals("v", controller.getCurrentMedia().name);
    }

    @Test
    public void exoPlayerFollowsTheTrimAndSpeedOfTheVideoClip() {
        TimeRange clip = video("v", 1000, 3000, 0.5f);
        controller.setMedia(Arrays.asList(image("i", 2000), clip));
        controller.seekTo(3000);
        assertEquals(1000 + 500, controller.holder.player.getCurrentPosition());
        assertEquals(0.5f, controller.holder.player.getPlaybackParameters().speed, 0);

        // A speed of 0 plays at the floor instead of standing still.
        clip.speed = 0;
        controller.bindClip(clip);
        assertEquals(2000 + 8000, controller.totalDuration);
        controller.seekTo(2000 + 4000);
        assertEquals(1000 + 1000, controller.holder.player.getCurrentPosition());
        assertEquals(ClipItem.MIN_SPEED, controller.holder.player.getPlaybackParameters().speed, 0);

        controller.release();
        assertNull(controller.holder.player);
        controller.seekTo(0);
        controller.seekTo(2000);
        assertEquals(1000, controller.holder.player.getCurrentPosition());
    }

    @Test
    public void listEditsKeepTheEditorsOrderAndLength() {
        MediaClip a = image("a", 2000);
        MediaClip b = image("b", 3000);
        TimeRange c = video("c", 0, 1000, 1);
        controller.setMedia(Arrays.asList(a, b, c));
        assertEquals(6000, controller.totalDuration);

        controller.seekToIndex(1);
        assertEquals(2000, controller.currentPosition);
        assertEquals(2000, lastProgress);
        assertSame(b, controller.getCurrentMedia());

        controller.unbindClip(a);
        assertEquals(4000, controller.totalDuration);
        assertEquals(0, controller.indexOf(b));
        controller.bindClipAt(a, controller.indexOf(b));
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(controller.indexOf(b), controller.indexOf(a), controller.indexOf(c)));
        controller.swap(0, 2);
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(controller.indexOf(c), controller.indexOf(a), controller.indexOf(b)));
        controller.seekToIndex(2);
        assertEquals(3000, controller.currentPosition);
        assertSame(b, controller.getCurrentMedia());

        // A longer trim of the first clip moves the others later: 3000 ms is now in it.
        c.endTime = 4000;
        controller.bindClip(c);
        assertEquals(9000, controller.totalDuration);
        assertSame(c, controller.getCurrentMedia());
        // Deleting the last clip while on it leaves the position at the new end.
        controller.seekToIndex(2);
        controller.unbindClip(b);
        assertEquals(6000, controller.totalDuration);
        assertEquals(6000, controller.currentPosition);
        assertSame(a, controller.getCurrentMedia());
    }

    @Test
    public void musicStartsAndStopsWithThePosition() {
        String path = "/sdcard/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        controller.setMedia(Arrays.asList(image("i", 10000)));
        MusicSelection music = new MusicSelection();
        music.path = path;
        music.duration = 5000;
        music.startTime = 2000;
        music.clipStart = 1000;
        controller.addMusic(music);
        assertEquals(10000, music.totalDuration);
        assertEquals(6000, music.endTime);

        AudioMixer mixer = controller.audioMixer;
        controller.play();
        idle(1000);
        assertFalse(mixer.players.containsKey(music));
        idle(1500);
        MediaPlayer player = mixer.players.get(music);
        assertTrue(player.isPlaying());
        assertTrue(Math.abs(player.getCurrentPosition() - 1500) <= 40);

        controller.pause();
        assertFalse(player.isPlaying());
        controller.seekTo(3000);
        assertFalse(player.isPlaying());
        controller.play();
        idle(0);
        assertTrue(player.isPlaying());
        assertEquals(2000, player.getCurrentPosition());

        idle(3100);
        assertFalse(mixer.players.containsKey(music));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(mixer.removeMusic(music));
        assertFalse(mixer.removeMusic(music));
    }

    @Test
    public void frameFitsTheViewAsShown() {
        // A portrait phone video is stored 1920x1080 with a rotation tag.
        TimeRange clip = video("p", 0, 1000, 1);
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        controller.setMedia(Arrays.asList(clip));
        float x = 1080f / 1920;
        assertArrayEquals(new float[]{-x, -1, x, -1, -x, 1, x, 1}, controller.computeCubeCoords(1000, 1000), 1e-4f);
        // Turned by the user, it fills the width of a square view.
        clip.setRotation(90);
        assertArrayEquals(new float[]{-1, -x, 1, -x, -1, x, 1, x}, controller.computeCubeCoords(1000, 1000), 1e-4f);
    }
}
