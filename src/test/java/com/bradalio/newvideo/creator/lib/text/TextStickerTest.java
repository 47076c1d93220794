package com.bradalio.newvideo.creator.lib.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.gif.MvGifStickerCanvasView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import app.editor.common.TextDrawerHolder;
import app.editor.glide.StickerCanvasController;
import app.editor.sticker.canvas.model.StickerItem;
import app.editor.sticker.res.FontList;
import app.editor.sticker.res.TextBackgroundRes;
import app.editor.sticker.text.TextSticker;
import app.editor.sticker.text.TextStickerSetup;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextStickerTest {

    private static void click(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void typedTextBecomesStickerAndEditUpdatesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TextStickerSetup(activity);
        List<Typeface> fonts = new ArrayList<>();
        FontList list = new FontList(activity);
        for (int i = 0; i < list.fonts.size(); i++) {
            fonts.add(list.getFont(i).getTypeface(activity));
        }
        MvInstaTextView3.fonts = fonts;
        FrameLayout root = new FrameLayout(activity);
        MvGifStickerCanvasView canvas = new MvGifStickerCanvasView(activity, null);
        MvInstaTextView3 editor = new MvInstaTextView3(activity, null);
        root.addView(canvas, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 720));
        root.addView(editor, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        activity.setContentView(root);
        StickerCanvasController controller = new StickerCanvasController(canvas);
        editor.getShowTextView().setStickerCanvasView(canvas);
        controller.bindTextView(editor.getShowTextView());
        List<StickerItem> added = new ArrayList<>(), edited = new ArrayList<>();
        editor.setFinishAddTextCall(new MvInstaTextView3.OnFinishAddTextListener() {
            public void onTextAdded(StickerItem item) {
                added.add(item);
                controller.syncSticker(item);
            }

            public void onTextEdited(StickerItem item) {
                edited.add(item);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, editor.getVisibility());
        assertEquals(3, fonts.size());

        editor.showEditor();
        EditText field = editor.findViewById(R.id.insta_text_edit);
        field.setText("Hi");
        click(((LinearLayout) editor.findViewById(R.id.insta_text_fonts)).getChildAt(2));
        click(((LinearLayout) editor.findViewById(R.id.insta_text_bgs)).getChildAt(1));
        click(editor.findViewById(R.id.insta_text_done));

        assertEquals(View.GONE, editor.getVisibility());
        assertEquals(1, added.size());
        TextSticker sticker = (TextSticker) added.get(0);
        assertSame(sticker, canvas.getStickers().get(0));
        assertEquals("Hi", sticker.drawer.text);
        assertEquals(2, sticker.drawer.fontIndex);
        assertEquals(TextBackgroundRes.backgrounds.get(0).path, sticker.drawer.backgroundRes.path);
        float[] centre = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.matrix.mapPoints(centre);
        assertEquals(canvas.getWidth() / 2f, centre[0], 1);
        Bitmap first = sticker.getBitmap();

        // A tap on the selected text opens it in the editor; the edit redraws it in place.
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, centre[0], centre[1], 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, centre[0], centre[1], 0));
        assertEquals(View.VISIBLE, editor.getVisibility());
        assertEquals("Hi", field.getText().toString());
        field.setText("Hello again");
        click(editor.findViewById(R.id.insta_text_done));

        assertEquals(1, edited.size());
        assertSame(sticker, edited.get(0));
        assertEquals(1, canvas.getStickersCount());
        assertEquals("Hello again", sticker.drawer.text);
        assertTrue(first.isRecycled());
        assertTrue(sticker.getWidth() > first.getWidth());
        float[] after = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.matrix.mapPoints(after);
        assertEquals(centre[0], after[0], 1);
        assertEquals(centre[1], after[1], 1);
    }

    @Test
    public void drawerSurvivesParcel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MvTextDrawer drawer = new MvTextDrawer(activity);
        drawer.text = "Two\nlines";
        drawer.textColor = 0xFF00FF00;
        drawer.fontIndex = 1;
        TextBackgroundRes bg = new TextBackgroundRes("bg_2_blue.png", "text_bg/bg_2_blue.png");
        drawer.setBackground(null, bg, 0, 0, 30, 12, 30, 12);
        drawer.refresh();

        Parcel parcel = Parcel.obtain();
        new TextDrawerHolder(drawer).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        MvTextDrawer back = TextDrawerHolder.CREATOR.createFromParcel(parcel).drawer;
        parcel.recycle();

        assertEquals(drawer.text, back.text);
        assertEquals(drawer.textColor, back.textColor);
        assertEquals(1, back.fontIndex);
        assertEquals(bg.path, back.backgroundRes.path);
        assertEquals(30, back.bgPaddingLeft);
        assertEquals(12, back.bgPaddingBottom);
        // As the editor restores a draft: context, background picture, then a fresh bitmap.
        back.context = activity;
        back.backgroundRes.context = activity;
        back.setBackground(new BitmapDrawable(activity.getResources(), back.backgroundRes.getBitmap()), back.backgroundRes,
                back.bgWidth, back.bgHeight, back.bgPaddingLeft, back.bgPaddingTop, back.bgPaddingRight, back.bgPaddingBottom);
        Bitmap restored = back.createBitmap();
        Bitmap original = drawer.createBitmap();
        assertEquals(original.getWidth(), restored.getWidth());
        assertEquals(original.getHeight(), restored.getHeight());
        assertEquals(0xFF1E50C8, restored.getPixel(2, 2));
    }
}
