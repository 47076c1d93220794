/*
 * Checks CropView: the aspect of the frame it shows for a plain, turned or mirrored clip, the crop
 * and texture points that Done writes to the clip, and that Cancel leaves them alone. open() puts
 * a CropView with one clip into a plain activity, with a listener that counts closes. dragCorner
 * sends a down, move and up gesture from a corner of view.shown. Points are eight floats, four x,y
 * pairs in 0..1 of the frame, ordered top-left, top-right, bottom-left, bottom-right.
 */
package com.bradalio.newvideo.creator.crop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;


import com.bradalio.newvideo.creator.EditorTestSupport;
import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.media.ClipItem;
import app.editor.media.MediaClip;
import app.editor.media.TimeRange;

/** Cropping a clip's frame from the editor, and the points Done sets for a turned and a mirrored clip. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CropViewTest {
    private CropView view;
    /**
     * Counts listener calls; the mirror test expects 2, one for Done and one for Cancel.
     */
    private int closed;

    private ClipItem open(int rotation, boolean flipped) {
        MediaClip clip = new MediaClip();
        // A 2:1 source, so a 90-degree turn shows as 0.5 wide per unit of height.
        clip.width = 1000;
        clip.height = 500;
        clip.rotation = rotation;
        clip.flipped = flipped;
        return open(clip);
    }

    private ClipItem open(ClipItem clip) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new CropView(activity);
        view.setListener(() -> closed++);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(-1, -1));
        view.setMedia(List.of(clip));
        // Runs the layout that sets view.shown, which dragCorner reads.
        shadowOf(Looper.getMainLooper()).idle();
        return clip;
    }

    /** Drags the rectangle's corner (0 top-left .. 3 bottom-right) by dx, dy of the frame as shown. */
    private void dragCorner(int corner, float dx, float dy) {
        RectF shown = view.shown;
        // Even corners are on the left and corners below 2 on the top: corner 3 is right, bottom.
        float x = corner % 2 == 0 ? shown.left : shown.right, y = corner < 2 ? shown.top : shown.bottom;
        // dx and dy are fractions of the shown rectangle, so 0.25 moves a quarter of its width.
        float toX = x + dx * shown.width(), toY = y + dy * shown.height();
        long t = SystemClock.uptimeMillis();
        // All three events share downTime t, marking them as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private void click(int id) {
        view.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void cropFromTheMenuCropsTheClip() throws Exception {
        TimeRange clip = EditorTestSupport.video("v", 4000);
        MainActivity editor = EditorTestSupport.openEditor(clip);
        EditorTestSupport.tapMenu(editor, MAINFUNC.CROP);
        view = editor.cropView;
        assertEquals(640f / 360, view.shown.width() / view.shown.height(), 0.01f);
        // Moving top-left by 0.25, 0.2 leaves x 0.25..1 and y 0.2..1 of the frame.
        dragCorner(0, 0.25f, 0.2f);
        click(R.id.crop_done);

        assertArrayEquals(new float[]{0.25f, 0.2f, 1, 0.2f, 0.25f, 1, 1, 1}, clip.cropPoints, 0.01f);
        // Texture y is 1 − y, so crop y 0.2..1 becomes texture y 0..0.8.
        assertArrayEquals(new float[]{0.25f, 0, 1, 0, 0.25f, 0.8f, 1, 0.8f}, clip.texturePoints, 0.01f);
        // 640 × 0.75 = 480 and 360 × 0.8 = 288.
        assertEquals(480f / 288, clip.getRatio(), 0.01f);
        // Done is expected to take the crop view down and show the GL surface again.
        assertNull(editor.cropView);
        assertNull(view.getParent());
        assertEquals(View.VISIBLE, editor.glSurfaceView.getVisibility());
    }

    @Test
    public void aTurnedClipIsCroppedAsItIsShown() {
        // Turned clockwise, the frame's left half on screen is the source's bottom half.
        ClipItem clip = open(90, false);
        assertEquals(0.5f, view.shown.width() / view.shown.height(), 0.01f);
        // Moving top-right left by half the shown width keeps the left half on screen.
        dragCorner(1, -0.5f, 0);
        click(R.id.crop_done);

        assertArrayEquals(new float[]{0, 0.5f, 1, 0.5f, 0, 1, 1, 1}, clip.cropPoints, 0.01f);
        // Source y 0.5..1 becomes texture y 0..0.5 under 1 − y.
        assertArrayEquals(new float[]{0, 0, 1, 0, 0, 0.5f, 1, 0.5f}, clip.texturePoints, 0.01f);
    }

    @Test
    public void aMirroredClipKeepsItsMirrorAndCancelKeepsTheCrop() {
        ClipItem clip = open(0, true);
        // Mirrored, the frame's left part on screen is the source's right part.
        dragCorner(1, -0.75f, 0);
        click(R.id.crop_done);
        // As the editor's flip leaves them: each point mirrored about the rectangle's centre.
        assertArrayEquals(new float[]{1, 0, 0.75f, 0, 1, 1, 0.75f, 1}, clip.cropPoints, 0.01f);
        assertArrayEquals(new float[]{1, 0, 0.75f, 0, 1, 1, 0.75f, 1}, clip.texturePoints, 0.01f);

        // Cloned so the comparison keeps the values as they were before the second open.
        float[] before = clip.cropPoints.clone();
        // Reopens the same clip in a new CropView; closed is not reset.
        open(clip);
        dragCorner(0, 0.1f, 0.1f);
        click(R.id.crop_cancel);
        assertArrayEquals(before, clip.cropPoints, 0);
        assertEquals(2, closed);
    }
}
