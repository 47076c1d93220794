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

import app.editor.MainPlaybackController;

import com.bradalio.newvideo.creator.EditorTestSupport;
import com.bradalio.newvideo.creator.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private final MainPlaybackController controller = new MainPlaybackController(RuntimeEnvironment.getApplication());

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static MediaClip image(long duration) {
        MediaClip clip = new MediaClip();
        clip.path = "/sdcard/i.jpg";
        clip.duration = duration;
        return clip;
    }

    private static TimeRange video(long start, long end, float speed) {
        TimeRange clip = new TimeRange();
        clip.path = "/sdcard/v.mp4";
        clip.startTime = start;
        clip.endTime = end;
        clip.speed = speed;
        return clip;
    }

    private static void assertSameOrder(MainActivity editor) {
        long total = 0;
        for (int i = 0; i < editor.mediaList.size(); i++) {
            assertEquals(i, editor.playbackController.indexOf(editor.mediaList.get(i)));
            total += editor.mediaList.get(i).getPlayDuration();
        }
        assertEquals(total, editor.playbackController.totalDuration);
    }

    @Test
    public void editorClipEditsKeepThePlayersListInOrder() throws Exception {
        TimeRange a = EditorTestSupport.video("a", 2000);
        MediaClip b = EditorTestSupport.image("b", 3000);
        TimeRange c = EditorTestSupport.video("c", 1000);
        MainActivity editor = EditorTestSupport.openEditor(a, b, c);
        MainPlaybackController player = editor.playbackController;
        editor.seekToMedia(1);
        assertEquals(2000, player.currentPosition);
        assertSame(b, player.getCurrentMedia());

        editor.deleteMedia(a);
        idle(0);
        assertSameOrder(editor);
        editor.insertMediaAfter(b, a);
        idle(0);
        assertEquals(Arrays.asList(b, a, c), editor.mediaList);
        assertSameOrder(editor);
        editor.swapMedia(0, 2);
        idle(0);
        assertSameOrder(editor);
        c.endTime = 4000;
        editor.onMediaChanged(c);
        idle(0);
        assertSameOrder(editor);
        assertEquals(9000, player.totalDuration);
    }

    @Test
    public void playRunsThroughTheClipsAndStopsAtTheEnd() {
        // 2 s of source at half speed last 4 s, then a 3 s image.
        TimeRange first = video(1000, 3000, 0.5f);
        controller.setMedia(Arrays.asList(first, image(3000)));
        assertEquals(7000, controller.totalDuration);
        controller.play();
        idle(1000);
        assertTrue(Math.abs(controller.currentPosition - 1000) <= 40);
        assertSame(first, controller.getCurrentMedia());
        idle(3500);
        assertEquals(1, controller.getCurrentMedia().mediaType);
        idle(3000);
        assertFalse(controller.isPlaying());
        assertEquals(7000, controller.currentPosition);
        controller.play();
        assertEquals(0, controller.currentPosition);
        controller.release();
    }

    @Test
    public void exoPlayerFollowsTheTrimAndSpeed() {
        TimeRange clip = video(1000, 3000, 0.5f);
        controller.setMedia(Arrays.asList(image(2000), clip));
        controller.seekTo(3000);
        assertEquals(1000 + 500, controller.holder.player.getCurrentPosition());
        assertEquals(0.5f, controller.holder.player.getPlaybackParameters().speed, 0);

        // Speed 0 plays at the floor instead of standing still.
        clip.speed = 0;
        controller.bindClip(clip);
        assertEquals(2000 + 8000, controller.totalDuration);
        controller.seekTo(2000 + 4000);
        assertEquals(1000 + 1000, controller.holder.player.getCurrentPosition());
        assertEquals(ClipItem.MIN_SPEED, controller.holder.player.getPlaybackParameters().speed, 0);

        controller.release();
        assertNull(controller.holder.player);
        controller.seekTo(2000);
        assertEquals(1000, controller.holder.player.getCurrentPosition());
        controller.release();
    }

    @Test
    public void musicStartsAndStopsWithThePosition() {
        String path = "/sdcard/song.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        controller.setMedia(Arrays.asList(image(10000)));
        MusicSelection music = new MusicSelection();
        music.path = path;
        music.duration = 5000;
        music.startTime = 2000;
        music.clipStart = 1000;
        controller.addMusic(music);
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
        controller.seekTo(3000);
        assertFalse(player.isPlaying());
        controller.play();
        idle(0);
        assertEquals(2000, player.getCurrentPosition());
        idle(3100);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertTrue(mixer.removeMusic(music));
        assertFalse(mixer.removeMusic(music));
    }

    @Test
    public void frameFitsTheViewAsShown() {
        // A portrait phone video is stored 1920x1080 with a rotation tag.
        TimeRange clip = video(0, 1000, 1);
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        ShadowMediaMetadataRetriever.addMetadata(clip.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90");
        controller.setMedia(Arrays.asList(clip));
        float x = 1080f / 1920;
        assertArrayEquals(new float[]{-x, -1, x, -1, -x, 1, x, 1}, controller.computeCubeCoords(1000, 1000), 1e-4f);
        clip.setRotation(90);
        assertArrayEquals(new float[]{-1, -x, 1, -x, -1, x, 1, x}, controller.computeCubeCoords(1000, 1000), 1e-4f);
        controller.release();
    }
}
