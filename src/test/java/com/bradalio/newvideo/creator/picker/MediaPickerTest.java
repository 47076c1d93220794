/*
 * Follows a new video from the home screen to playback. The home screen's new-video button starts
 * the picker. The picker asks for the media permissions, and only after they are granted does it
 * list the device media from `DeviceMedia`. The test picks two items in a chosen order and checks
 * the clips that the picker builds. It then opens the editor with the intent the picker started
 * and plays through the image into the video. The video's length and size come from
 * `ShadowMediaMetadataRetriever`, and the image's size comes from a real PNG written to a
 * temporary folder.
 */
package com.bradalio.newvideo.creator.picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.media.MediaClip;
import app.editor.media.TimeRange;

import app.editor.MainPlaybackController;

import com.bradalio.newvideo.creator.EditorTestSupport;
import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MediaPickerTest {
    static final String VIDEO = "/sdcard/DCIM/trip.mp4";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * A `RecyclerView` has no bound holders until it is measured and laid out, so each lookup
     * first lays the list out at 720 x 1000.
     */
    private static RecyclerView.ViewHolder item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1000);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void pickedImageAndVideoOpenTheEditorThatPlaysThem() throws Exception {
        File png = folder.newFile("cat.png");
        // A real 40 x 30 PNG, so that the clip's width and height come from decoding the file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        String image = png.getPath();
        EditorTestSupport.DeviceMedia.image = image;
        EditorTestSupport.DeviceMedia.video = VIDEO;
        EditorTestSupport.DeviceMedia.videoMs = 5000;
        Robolectric.buildContentProvider(EditorTestSupport.DeviceMedia.class).create("media");
        ShadowMediaMetadataRetriever.addMetadata(VIDEO, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addMetadata(VIDEO, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(VIDEO, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_new_video).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MediaPickerActivity.class.getName(), open.getComponent().getClassName());

        // The first start asks for the media permissions; the list fills once they are granted.
        MediaPickerActivity picker = Robolectric.buildActivity(MediaPickerActivity.class, open).setup().get();
        assertTrue(picker.entries.isEmpty());
        String[] asked = shadowOf(picker).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_MEDIA_VIDEO, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Each result 0 is `PERMISSION_GRANTED`, so the picker goes on to load the media.
        picker.onRequestPermissionsResult(1, asked, new int[]{0, 0});
        idle();

        RecyclerView list = picker.findViewById(R.id.picker_list);
        assertEquals(2, list.getAdapter().getItemCount());
        // Next stays disabled until something is picked.
        assertFalse(picker.findViewById(R.id.picker_next).isEnabled());
        // Newest first: the video, then the image. The image is picked first.
        item(list, 1).itemView.performClick();
        item(list, 0).itemView.performClick();
        idle();
        // Order labels follow the taps: the image, at position 1, is 1; the video, at position 0,
        // is 2. The selected media list keeps that same order.
        assertEquals("1", ((TextView) item(list, 1).itemView.findViewById(R.id.picker_order)).getText().toString());
        assertEquals("2", ((TextView) item(list, 0).itemView.findViewById(R.id.picker_order)).getText().toString());

        picker.findViewById(R.id.picker_next).performClick();
        assertEquals(2, MediaPickerActivity.selectedMedia.size());
        MediaClip photo = (MediaClip) MediaPickerActivity.selectedMedia.get(0);
        assertEquals(image, photo.path);
        // An image clip is expected to get a fixed length of 3000 ms.
        assertEquals(3000, photo.getDuration());
        assertEquals(40, photo.width);
        assertEquals(30, photo.height);
        TimeRange video = (TimeRange) MediaPickerActivity.selectedMedia.get(1);
        assertEquals(VIDEO, video.path);
        assertEquals("trip.mp4", video.name);
        assertEquals(5000, video.getDuration());
        // The ratio comes from the metadata size: 640 / 360 is about 1.7778.
        assertEquals(640f / 360, video.getRatio(), 1e-4f);

        Intent intent = shadowOf(picker).getNextStartedActivity();
        assertTrue(picker.isFinishing());
        MainActivity editor = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        MainPlaybackController player = editor.playbackController;
        assertEquals(Arrays.asList(photo, video), editor.mediaList);
        assertEquals(1, player.indexOf(video));
        // The editor plays the clips in picked order, so the total is 3000 + 5000 = 8000 ms, and
        // the video is at index 1.
        assertEquals(8000, player.totalDuration);

        View play = editor.findViewById(R.id.play_bth_home);
        TextView time = editor.findViewById(R.id.main_current_ms);
        // A tap on the surface starts playback and hides the play button. After 3500 ms the clock
        // reads 0:03, and the player has passed the 3000 ms image into the video.
        editor.findViewById(R.id.video_surface).performClick();
        assertEquals(View.GONE, play.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertEquals("0:03", time.getText().toString());
        assertSame(video, player.getCurrentMedia());
        // A second tap pauses playback and shows the play button again.
        editor.findViewById(R.id.video_surface).performClick();
        assertEquals(View.VISIBLE, play.getVisibility());
        assertFalse(player.isPlaying());
    }
}
