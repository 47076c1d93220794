/*
 * Runs the app from Launcher up to the home screen and, per the "start" system property, goes on
 * through picker, editor, share or drafts, then draws the last screen's decor view into a PNG.
 * follow() steps from one activity to the next by reading the intent its shadow recorded and
 * building that activity, with a second of looper time before and after. putMediaOnTheDevice must
 * run before the picker opens: it writes the files, feeds the retriever shadow metadata and
 * frames, registers DeviceMedia and grants read permissions. Any value other than "home" does the
 * editor steps before branching.
 */
package com.bradalio.newvideo.creator;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Starts the program in its host, Robolectric, as a phone's launcher would: the Launcher, then each
 * screen that it starts, until the home screen shows. With -Dstart it goes on as a user would:
 * editor (NEW VIDEO, the picker with a video and an image put on the device, both picked, the
 * editor playing them for two seconds, then a text added), share (then Save and 720P: the share screen), drafts (the
 * editor left with "Save draft", then Home's Drafts) or draft (the saved draft opened again). It
 * saves a picture of the last screen to target/START.png (or the file named by -Dscreen). Not a
 * test: run it by name (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartInHost {
    /**
     * Advances the main looper's clock by ms, running every task due in that span.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The screen that {@code from} started last, created and shown. */
    static Activity follow(Activity from) throws Exception {
        // The wait lets delayed starts, such as a splash timer, happen; if nothing was started,
        // next is null and this throws.
        idle(1000);
        Intent next = shadowOf(from).getNextStartedActivity();
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        // The recorded intent is passed on, so its extras reach the new screen.
        Activity shown = Robolectric.buildActivity(type, next).setup().get();
        idle(1000);
        return shown;
    }

    /**
     * Depth-first search returning the first ListView in child order; for a view that is not a
     * ViewGroup, the loop condition fails at once and null is returned.
     */
    static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    static Bitmap picture(int color) {
        // 640x360, the same size the video's metadata reports.
        Bitmap bitmap = Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    static void putMediaOnTheDevice() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        File png = new File(dir, "sunset.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture(0xFFFF8A3D).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File mp4 = new File(dir, "beach.mp4");
        new FileOutputStream(mp4).close();
        String image = png.getPath();
        String video = mp4.getPath();
        EditorTestSupport.DeviceMedia.image = image;
        EditorTestSupport.DeviceMedia.video = video;
        EditorTestSupport.DeviceMedia.videoMs = 7000;
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "7000");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // A frame every 500 ms from 0 to 7000 inclusive, 15 in all; addFrame takes microseconds,
        // hence ms * 1000.
        for (long ms = 0; ms <= 7000; ms += 500) {
            // Each step shifts the colour by 0x0C0800 so frames differ: ms 1000 is step 2, giving
            // 0xFF2E86DE + 0x181000.
            ShadowMediaMetadataRetriever.addFrame(video, ms * 1000, picture(0xFF2E86DE + (int) (ms / 500) * 0x0C0800));
        }
        // Registered under authority "media", the MediaStore authority, so MediaStore queries
        // reach DeviceMedia.
        Robolectric.buildContentProvider(EditorTestSupport.DeviceMedia.class).create("media");
        // Grants both the media-specific permissions and the older storage one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void start() throws Exception {
        // Without -Dstart it stops at the home screen.
        String start = System.getProperty("start", "home");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), Launcher.class);
        Activity shown = Robolectric.buildActivity(Launcher.class, intent).setup().get();
        // Each step follows the activity the current one started; a screen that starts nothing
        // before home makes follow throw.
        while (!(shown instanceof HomeActivity)) {
            shown = follow(shown);
        }
        Activity home = shown;
        if (!start.equals("home")) {
            putMediaOnTheDevice();
            home.findViewById(R.id.home_new_video).performClick();
            Activity picker = follow(home);
            RecyclerView list = picker.findViewById(R.id.picker_list);
            // The list is measured and laid out by hand so it creates child views; the first two
            // children are then the first two items.
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 720, 1000);
            list.getChildAt(0).performClick();
            list.getChildAt(1).performClick();
            picker.findViewById(R.id.picker_next).performClick();
            shown = follow(picker);
            // Taps the surface, lets two seconds of looper time pass, then taps it again.
            shown.findViewById(R.id.video_surface).performClick();
            idle(2000);
            shown.findViewById(R.id.video_surface).performClick();
            idle(500);
            EditorTestSupport.tapMenu((MainActivity) shown, MAINFUNC.TEXT);
            ((EditText) shown.findViewById(R.id.insta_text_edit)).setText("Hello");
            shown.findViewById(R.id.insta_text_done).performClick();
            idle(500);
        }
        if (start.equals("share")) {
            shown.findViewById(R.id.save_btn).performClick();
            idle(100);
            // The save dialog's list is found in its decor view, and position 1 is clicked.
            ListView sides = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            sides.performItemClick(sides.getChildAt(1), 1, 1);
            shown = follow(shown);
        } else if (start.startsWith("draft")) {
            shown.findViewById(R.id.back_btn).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(500);
            home.findViewById(R.id.home_drafts).performClick();
            shown = follow(home);
            if (start.equals("draft")) {
                // Opens the first draft in the list.
                shadowOf((ListView) shown.findViewById(R.id.draft_list)).performItemClick(0);
                shown = follow(shown);
            }
        }
        View decor = shown.getWindow().getDecorView();
        // Sized from the decor view as laid out by setup; createBitmap throws on a width or height
        // of 0.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Defaults to target/<start>.png, so -Dstart=share writes target/share.png.
        File file = new File(System.getProperty("screen", "target/" + start + ".png"));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(shown.getClass().getSimpleName() + " saved to " + file.getAbsolutePath());
    }
}
