/*
 * Drives one text sticker through its whole life in the editor. First it is typed with a chosen
 * font and background and placed on the canvas. A tap reopens it for editing, and it is then
 * hidden outside its time range. Its delete handle removes it, and finally its drawer goes through
 * a Parcel round trip. Touches are sent as a down and up pair at canvas points. These points come
 * from `at`, which maps a fraction of the sticker's own size through its matrix, so the tests
 * follow the sticker wherever it was scaled or moved. Each click or touch drains the main looper
 * so that posted view work has run.
 */
package com.bradalio.newvideo.creator.lib.text;

import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;


import com.bradalio.newvideo.creator.EditorTestSupport;
import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.common.TextDrawerHolder;
import app.editor.sticker.canvas.model.StickerItem;
import app.editor.sticker.res.TextBackgroundRes;
import app.editor.sticker.text.TextSticker;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextStickerTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    /**
     * A down and an up at one point make a tap; both use time 0, which the canvas is expected to
     * accept as a tap.
     */
    private static void touch(View v, float[] p) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, p[0], p[1], 0));
        idle();
    }

    /**
     * Maps a point given as a fraction of the sticker's size onto the canvas: for a 200 x 80
     * sticker, (0.5, 0.5) becomes (100, 40) before the matrix moves it to screen space, and (0, 0)
     * is the corner that holds the delete handle.
     */
    private static float[] at(StickerItem item, float x, float y) {
        float[] p = {x * item.getWidth(), y * item.getHeight()};
        item.matrix.mapPoints(p);
        return p;
    }

    @Test
    public void typedTextIsPlacedEditedHiddenAndDeleted() throws Exception {
        MainActivity editor = openEditor(video("v", 6000));
        EditorTestSupport.tapMenu(editor, MAINFUNC.TEXT);
        MvInstaTextView3 textView = editor.textView;
        assertEquals(View.VISIBLE, textView.getVisibility());
        EditText field = textView.findViewById(R.id.insta_text_edit);
        field.setText("Hi");
        LinearLayout fonts = textView.findViewById(R.id.insta_text_fonts);
        assertEquals(MvInstaTextView3.fonts.size(), fonts.getChildCount());
        // The third font child is expected to give font index 2, and the second background child
        // to give background entry 0.
        click(fonts.getChildAt(2));
        click(((LinearLayout) textView.findViewById(R.id.insta_text_bgs)).getChildAt(1));
        click(textView.findViewById(R.id.insta_text_done));

        assertEquals(View.GONE, textView.getVisibility());
        View canvas = editor.findViewById(R.id.sticker_canvas);
        TextSticker sticker = (TextSticker) editor.stickerCanvasController.canvasView.getStickers().get(0);
        assertEquals("Hi", sticker.drawer.text);
        assertEquals(2, sticker.drawer.fontIndex);
        assertEquals(TextBackgroundRes.backgrounds.get(0).path, sticker.drawer.backgroundRes.path);
        assertSame(sticker, editor.stickerAnchor.findById(sticker.id).sticker);
        assertEquals(1, editor.textLayout.getCount());
        float[] centre = at(sticker, 0.5f, 0.5f);
        // The new sticker is centred across the canvas, to within one pixel.
        assertEquals(canvas.getWidth() / 2f, centre[0], 1);

        // A tap on the selected text opens it; the edit redraws it about the same centre.
        Bitmap first = sticker.getBitmap();
        touch(canvas, centre);
        assertEquals("Hi", field.getText().toString());
        field.setText("Hello again");
        click(textView.findViewById(R.id.insta_text_done));
        assertEquals("Hello again", sticker.drawer.text);
        // The replaced bitmap must be both recycled and dropped from the controller's list, so
        // that nothing draws a recycled bitmap.
        assertTrue(first.isRecycled());
        assertTrue(sticker.getWidth() > first.getWidth());
        assertFalse(editor.stickerCanvasController.bitmaps.contains(first));
        float[] after = at(sticker, 0.5f, 0.5f);
        assertEquals(centre[0], after[0], 1);
        assertEquals(centre[1], after[1], 1);

        // Outside its time it is neither shown nor touched.
        editor.stickerAnchor.findById(sticker.id).startTime = 2000;
        editor.renderFrame(false);
        assertFalse(sticker.visible);
        touch(canvas, at(sticker, 0, 0));
        assertEquals(1, editor.textLayout.getCount());
        // At 2500 ms, which is inside its range, the next render shows it again.
        editor.playbackController.currentPosition = 2500;
        editor.renderFrame(false);
        assertTrue(sticker.visible);

        // Selected again, its delete handle takes it off the canvas, the row and the anchor.
        touch(canvas, centre);
        touch(canvas, at(sticker, 0, 0));
        assertEquals(0, editor.stickerCanvasController.canvasView.getStickersCount());
        assertEquals(0, editor.textLayout.getCount());
        assertEquals(0, editor.stickerAnchor.getCount());
        assertTrue(sticker.getBitmap().isRecycled());

        // A draft carries the drawer and gives the same text back.
        Parcel parcel = Parcel.obtain();
        new TextDrawerHolder(sticker.drawer).writeToParcel(parcel, 0);
        // The read must start from the beginning of the written data, so the position is rewound
        // first.
        parcel.setDataPosition(0);
        MvTextDrawer back = TextDrawerHolder.CREATOR.createFromParcel(parcel).drawer;
        parcel.recycle();
        assertEquals("Hello again", back.text);
        assertEquals(2, back.fontIndex);
        // The read drawer gets its context set before the background is rebuilt from its resource,
        // and the text is then drawn again.
        back.context = editor;
        back.backgroundRes.context = editor;
        back.setBackground(new BitmapDrawable(editor.getResources(), back.backgroundRes.getBitmap()), back.backgroundRes,
                back.bgWidth, back.bgHeight, back.bgPaddingLeft, back.bgPaddingTop, back.bgPaddingRight, back.bgPaddingBottom);
        // The rebuilt drawer must give a sticker of the same size, with the pixel at (2, 2) equal
        // to the fixed color value the test expects.
        StickerItem restored = textView.addText(back, null, null, null);
        assertEquals(sticker.getWidth(), restored.getWidth());
        assertEquals(sticker.getHeight(), restored.getHeight());
        assertEquals(0xFFC8283C, restored.getBitmap().getPixel(2, 2));
    }
}
