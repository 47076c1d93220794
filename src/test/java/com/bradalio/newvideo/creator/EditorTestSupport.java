/*
 * Helpers that put media on the cache dir and open the editor as the picker would, plus two
 * content providers that answer media queries with fixed rows. video() writes an empty file and
 * registers its duration and size with the media retriever shadow for that path. image() writes a
 * real PNG. openEditor places the clips in the picker's static selection before building
 * MainActivity, where the editor is expected to pick them up. tapMenu scrolls the function menu to
 * an entry and clicks it, draining the looper around the click.
 */
package com.bradalio.newvideo.creator;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.media.ClipItem;
import app.editor.media.MediaClip;
import app.editor.media.TimeRange;

import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;
import com.bradalio.newvideo.creator.picker.MediaPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Opens the editor as the media picker does: its selection, then MainActivity. */
public final class EditorTestSupport {

    /** The device's MediaStore for the picker: the video and the image named here. */
    public static class DeviceMedia extends ContentProvider {
        /**
         * Static, so they are shared by every instance and by DeviceMusic, and must be set before
         * the first query.
         */
        public static String video;
        public static long videoMs;
        public static String image;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor.addRow needs exactly as many values as the projection has columns, so a
            // video query must ask for four columns and any other for three.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only URIs whose path contains "video" get the video row; every other URI, images
            // included, gets the image row.
            if (uri.getPath().contains("video")) {
                cursor.addRow(new Object[]{video, new java.io.File(video).getName(), 200L, videoMs});
            } else {
                cursor.addRow(new Object[]{image, new java.io.File(image).getName(), 100L});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's songs for MediaStore audio queries: {path, title, duration ms}, in the columns asked for. */
    public static class DeviceMusic extends DeviceMedia {
        /**
         * Static and never cleared here, so songs stay for later queries until a caller removes
         * them.
         */
        public static final List<Object[]> songs = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] song : songs) {
                // The row follows the projection's own order; columns other than data, title and
                // duration are null, so the row length always matches.
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    String column = projection[i];
                    row[i] = column.equals(MediaStore.Audio.Media.DATA) ? song[0]
                            : column.equals(MediaStore.Audio.Media.TITLE) ? song[1]
                            : column.equals(MediaStore.Audio.Media.DURATION) ? song[2] : null;
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** A video clip of that length, 640x360, whose file the retriever describes. */
    public static TimeRange video(String name, long ms) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".mp4");
        // An empty file is enough for the path to exist; the retriever shadow supplies what
        // reading it would return.
        new FileOutputStream(file).close();
        String path = file.getAbsolutePath();
        // The shadow keys these values by path, so a retriever set to this path reports 640x360
        // and the given duration.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        TimeRange clip = new TimeRange();
        clip.path = path;
        clip.name = name;
        clip.sourceDuration = ms;
        clip.width = 640;
        clip.height = 360;
        return clip;
    }

    /** An image clip shown for that long: a real 300x300 PNG. */
    public static MediaClip image(String name, long ms) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real encoded PNG, so decoding the file gives a 300x300 bitmap.
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaClip clip = new MediaClip();
        clip.path = file.getAbsolutePath();
        clip.name = name;
        clip.duration = ms;
        clip.width = 300;
        clip.height = 300;
        return clip;
    }

    public static MainActivity openEditor(ClipItem... clips) {
        // Copied into an ArrayList because Arrays.asList has a fixed size.
        MediaPickerActivity.selectedMedia = new ArrayList<>(Arrays.asList(clips));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work that start-up posted, such as filling the timeline.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps that entry of the editor's function menu, as a user does. */
    public static void tapMenu(MainActivity editor, MAINFUNC func) {
        RecyclerView menu = editor.findViewById(R.id.home_main_func);
        // A RecyclerView binds only positions it has laid out, and
        // findViewHolderForAdapterPosition returns null for the rest, so it scrolls there first.
        menu.scrollToPosition(func.ordinal());
        // Lets the layout pass after the scroll run before the holder is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewHolderForAdapterPosition(func.ordinal()).itemView.performClick();
        // Runs whatever the click posted, so panels are in place on return.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
