/*
 * Exercises the sticker canvas view inside a real Robolectric activity with native graphics, so
 * bitmaps, matrices and PNG encoding behave as on a device. Each test gets a fresh canvas, about
 * 720 px wide and 720 px tall, wraps it in a controller and records the controller's change
 * callbacks into a list. Stickers are added through the controller and synced, and each position
 * is checked by mapping sticker-local points through the item's matrix into canvas pixels. The
 * tests cover dragging, the corner handle, a smaller canvas, export to PNG with restore, and GIF
 * assets.
 */
package app.editor.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bradalio.newvideo.creator.gif.MvGifStickerCanvasView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.gif.ImageSticker;
import app.editor.glide.StickerCanvasController;
import app.editor.sticker.canvas.export.StickerBrief;
import app.editor.sticker.canvas.listener.StickerCanvasListener;
import app.editor.sticker.canvas.model.StickerItem;

/**
 * The w360dp screen at xhdpi density (2x) is 720 px wide, so the canvas that fills its parent's
 * width is 720 px wide.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerCanvasTest {
    private Activity activity;
    private MvGifStickerCanvasView canvas;
    private StickerCanvasController controller;
    /**
     * Filled by the Recorder; JUnit makes a new test instance per test method, so the list starts
     * empty each time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        canvas = new MvGifStickerCanvasView(activity, null);
        root.addView(canvas, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 720));
        activity.setContentView(root);
        // Runs the pending layout pass so getWidth and getHeight are non-zero before stickers are
        // sized against them.
        shadowOf(Looper.getMainLooper()).idle();
        controller = new StickerCanvasController(canvas);
        controller.addListener(new Recorder());
    }

    /** As the editor does: a 144x72 red sticker (at 0,0 unless placed), then synced. */
    private StickerItem add(boolean placed) {
        // A 144x72 bitmap puts the centre at local (72, 36) and the corner at (144, 72), the
        // points the tests map.
        Bitmap bitmap = Bitmap.createBitmap(144, 72, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // With placed false the matrix variant gets null offset, rotation and scale and the
        // sticker stays at the origin; with placed true the controller does the placing.
        StickerItem item = placed ? controller.addBitmapSticker(bitmap, canvas.getWidth(), canvas.getHeight())
                : controller.addBitmapStickerWithMatrix(bitmap, canvas.getWidth(), canvas.getHeight(), null, null, null);
        controller.syncSticker(item);
        return item;
    }

    /**
     * Maps a sticker-local point to canvas pixels through the item's current matrix, so results
     * follow every drag, turn and resize.
     */
    private float[] point(StickerItem item, float x, float y) {
        float[] p = {x, y};
        item.matrix.mapPoints(p);
        return p;
    }

    /**
     * Down time, event time and meta state are all 0; the result is whether the canvas consumed
     * the event.
     */
    private boolean touch(int action, float[] p) {
        return canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
    }

    @Test
    public void touchMovesAndTurnsTheTopStickerThatFollowsTheCanvasSize() {
        // Both stickers start at the origin and the one added last is on top, so a touch at their
        // shared centre must move item and leave under alone.
        StickerItem under = add(false);
        StickerItem item = add(false);

        // A drag moves the top sticker and reports it.
        float[] from = point(item, 72, 36);
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, new float[]{from[0] - 300, from[1] + 50});
        touch(MotionEvent.ACTION_UP, new float[]{from[0] - 300, from[1] + 50});
        float[] moved = point(item, 72, 36);
        // Centre (72, 36) dragged by (-300, +50) lands at (-228, 86), partly off the canvas, and
        // the drag still keeps it there.
        assertEquals(from[0] - 300, moved[0], 0.5f);
        assertEquals(from[1] + 50, moved[1], 0.5f);
        // under still maps its centre x to 72, so only the top sticker moved.
        assertEquals(72, point(under, 72, 36)[0], 0.5f);
        assertTrue(events.contains("changed " + item.id));

        // The corner handle doubles it and turns it a quarter about its centre.
        float[] corner = point(item, 144, 72);
        // dx, dy is the centre-to-corner vector, (72, 36) before any turn; the target centre +
        // (-2dy, 2dx) = centre + (-72, 144) is that vector turned 90° (y pointing down) and
        // doubled, so the handle must both scale by 2 and rotate.
        float dx = corner[0] - moved[0], dy = corner[1] - moved[1];
        touch(MotionEvent.ACTION_DOWN, corner);
        touch(MotionEvent.ACTION_MOVE, new float[]{moved[0] - 2 * dy, moved[1] + 2 * dx});
        touch(MotionEvent.ACTION_UP, new float[]{moved[0] - 2 * dy, moved[1] + 2 * dx});
        float[] centre = point(item, 72, 36);
        // The handle scales and turns about the centre, so the centre does not move.
        assertEquals(moved[0], centre[0], 0.5f);
        assertEquals(moved[1], centre[1], 0.5f);
        // The right-edge midpoint lies (72, 0) from the centre; doubled to (144, 0) and turned, it
        // becomes (0, 144), straight below the centre.
        float[] edge = point(item, 144, 36);
        assertEquals(centre[0], edge[0], 0.5f);
        assertEquals(centre[1] + 144, edge[1], 0.5f);

        // A canvas half as wide (the preview fitted again) keeps it in place at half the size.
        canvas.layout(0, 0, canvas.getWidth() / 2, canvas.getHeight() / 2);
        float[] fitted = point(item, 144, 36);
        assertEquals(edge[0] / 2, fitted[0], 0.5f);
        assertEquals(edge[1] / 2, fitted[1], 0.5f);
    }

    @Test
    public void exportWritesPlacedPngsThatRestore() throws Exception {
        // Placed, then given a (10, 20) translation and a 90° rotation; updateMatrix rebuilds
        // matrix from those parts, and both export and restore read that matrix.
        StickerItem item = add(true);
        item.translation.setTranslate(10, 20);
        item.rotation.setRotate(90);
        item.updateMatrix();
        File dir = new File(activity.getCacheDir(), "tmp");
        dir.mkdirs();

        // The output width is twice the canvas width, so each exported position and size is double
        // its canvas value.
        List<StickerBrief> briefs = canvas.exportStickers(activity, dir.getPath(), "video_sticker",
                canvas.getWidth(), canvas.getHeight(), canvas.getWidth() * 2, null);

        assertEquals(1, briefs.size());
        StickerBrief brief = briefs.get(0);
        // Turned a quarter about its centre (82, 56), the 144x72 sticker covers 46..118 x -16..128.
        assertEquals(item.id, brief.id);
        // 46 x 2 = 92 and -16 x 2 = -32, so a top above the canvas stays negative; the turned 72
        // by 144 box becomes 144 by 288.
        assertEquals(92, brief.left, 1f);
        assertEquals(-32, brief.top, 1f);
        assertEquals(144, brief.width);
        assertEquals(288, brief.height);
        Bitmap png;
        try (java.io.InputStream in = new java.io.FileInputStream(brief.path)) {
            png = BitmapFactory.decodeStream(in);
        }
        // The PNG holds the turned sticker at export size, and its centre (72, 144) keeps the red
        // fill.
        assertEquals(144, png.getWidth());
        assertEquals(Color.RED, png.getPixel(72, 144));

        // Passing the brief's offset, rotation and scale back must rebuild a matrix equal to the
        // exported one.
        StickerItem back = controller.addBitmapStickerWithMatrix(item.getBitmap(), canvas.getWidth(),
                canvas.getHeight(), brief.offset, brief.rotation, brief.scale);
        assertEquals(item.matrix, back.matrix);
    }

    @Test
    public void gifWithoutItsDecoderStaysOnItsFirstFrameAndAnUnreadableOneAddsNothing() throws Exception {
        // A 1x1 GIF: on the JVM its native decoder does not load, so it shows as a still picture.
        File gif = new File(activity.getCacheDir(), "dot.gif");
        // Written into the cache folder so the sticker is loaded from an absolute path.
        java.nio.file.Files.write(gif.toPath(), new byte[]{'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
                -1, -1, -1, 0, 0, 0, '!', (byte) 0xF9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'});
        // The returned sticker keeps the given path and is an ImageSticker, the still-picture
        // type.
        ImageSticker still = (ImageSticker) controller.addAssetSticker(activity, 1, gif.getPath(), canvas.getWidth(), canvas.getHeight());
        assertEquals(gif.getPath(), still.path);
        assertEquals(1, still.getWidth());
        // A path with no file behind it gives null instead of a sticker.
        assertNull(controller.addStickerWithMatrix(activity, 0, "gif/none.gif", canvas.getWidth(), canvas.getHeight(),
                null, null, null));
        // Only the readable GIF was added; the null result left the count unchanged.
        assertEquals(1, canvas.getStickersCount());
    }

    /**
     * A non-static inner class so it can append to the test's events list; every callback except
     * onStickerChanged ignores its call.
     */
    private class Recorder implements StickerCanvasListener {
        public void onEditStart() {
        }

        public void onStickerSelected(StickerItem item) {
        }

        public void onStickerFocused(StickerItem item) {
        }

        public void onStickerAdded(StickerItem item) {
        }

        public void onStickerChanged(StickerItem item) {
            // Records the sticker id, so a test can check which sticker was reported.
            events.add("changed " + item.id);
        }

        public void onStickerCleared() {
        }

        public void onStickersReset() {
        }

        public void onStickerDrawn(StickerItem item) {
        }
    }
}
