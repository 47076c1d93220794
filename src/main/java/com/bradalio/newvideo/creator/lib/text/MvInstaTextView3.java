/*
 * An overlay that edits a text sticker. open() fills the field and the choice rows from a sticker
 * or from defaults. Each tap on a choice rebuilds both rows to mark the current pick. done()
 * either redraws the sticker being edited or makes a new TextSticker centred on the canvas. The
 * chosen font index and background live in fields shared by buildRows and setUp, and setUp reads
 * them just before the bitmap is drawn. Nothing is added unless setStickerCanvasView was called.
 * addText restores a saved text from its drawer and matrix values without opening the editor.
 */
package com.bradalio.newvideo.creator.lib.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.gif.MvGifStickerCanvasView;

import java.util.List;

import app.editor.sticker.canvas.model.StickerItem;
import app.editor.sticker.res.TextBackgroundRes;
import app.editor.sticker.text.TextInvalidateCallback;
import app.editor.sticker.text.TextSticker;
import app.util.FileUtil;

/**
 * The text editor over the editor screen (GONE until showEditor): a text field, a row of fonts and
 * a row of backgrounds. Done puts the text on the sticker canvas as a TextSticker, or updates the
 * text sticker being edited (a tap on a selected text sticker opens it here).
 */
public class MvInstaTextView3 extends FrameLayout {

    /** The fonts to choose from, loaded by the editor through FontList. */
    public static List<Typeface> fonts;

    /**
     * onTextAdded follows a new text sticker placed on the canvas. onTextEdited follows an
     * existing sticker getting its new bitmap.
     */
    public interface OnFinishAddTextListener {
        void onTextAdded(StickerItem item);

        void onTextEdited(StickerItem item);
    }

    private OnFinishAddTextListener listener;
    private MvGifStickerCanvasView canvasView;
    private final EditText editText;
    private final LinearLayout fontRow;
    private final LinearLayout backgroundRow;
    private int fontIndex;
    /**
     * Null means no background.
     */
    private TextBackgroundRes backgroundRes;
    /** The text sticker being edited, null for a new text. */
    private TextSticker editing;

    public MvInstaTextView3(Context context) {
        this(context, null);
    }

    public MvInstaTextView3(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_insta_text, this, true);
        editText = findViewById(R.id.insta_text_edit);
        fontRow = findViewById(R.id.insta_text_fonts);
        backgroundRow = findViewById(R.id.insta_text_bgs);
        // Cancel closes without touching any sticker.
        findViewById(R.id.insta_text_cancel).setOnClickListener(v -> close());
        findViewById(R.id.insta_text_done).setOnClickListener(v -> done());
        // Hidden until open() runs.
        setVisibility(GONE);
    }

    /** The view that puts the texts on the canvas. */
    public MvInstaTextView3 getShowTextView() {
        return this;
    }

    public void setStickerCanvasView(MvGifStickerCanvasView canvasView) {
        this.canvasView = canvasView;
    }

    public void setFinishAddTextCall(OnFinishAddTextListener listener) {
        this.listener = listener;
    }

    /** Opens the editor for a new text. */
    public void showEditor() {
        open(null);
    }

    /** Opens the editor on a text sticker's text, font and background. */
    public void editSticker(TextSticker sticker) {
        open(sticker);
    }

    private void open(TextSticker sticker) {
        editing = sticker;
        // A new text starts with font 0 and no background. An edited one starts from its drawer's
        // text, font and background.
        fontIndex = sticker != null ? sticker.drawer.fontIndex : 0;
        backgroundRes = sticker != null ? sticker.drawer.backgroundRes : null;
        editText.setText(sticker != null ? sticker.drawer.text : "");
        // Puts the cursor after the existing text.
        editText.setSelection(editText.getText().length());
        buildRows();
        setVisibility(VISIBLE);
        editText.requestFocus();
        // Asks for the keyboard once the field has focus.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, 0);
    }

    private void close() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        setVisibility(GONE);
        editing = null;
    }

    private void buildRows() {
        fontRow.removeAllViews();
        // Without a loaded font list, one option in the default typeface is shown.
        int count = fonts != null ? fonts.size() : 1;
        for (int i = 0; i < count; i++) {
            TextView option = new TextView(getContext());
            option.setText(R.string.text_font_sample);
            option.setTextColor(getResources().getColor(R.color.text));
            option.setTextSize(18);
            option.setGravity(Gravity.CENTER);
            if (fonts != null) {
                option.setTypeface(fonts.get(i));
            }
            final int index = i;
            // Each tap stores the choice and rebuilds both rows, so only the chosen option gets
            // the selected colour.
            addOption(fontRow, option, i == fontIndex, v -> {
                fontIndex = index;
                buildRows();
            });
        }
        backgroundRow.removeAllViews();
        TextView none = new TextView(getContext());
        none.setText(R.string.text_no_background);
        none.setTextColor(getResources().getColor(R.color.text));
        none.setGravity(Gravity.CENTER);
        // The no-background option comes first and is marked chosen when backgroundRes is null.
        addOption(backgroundRow, none, backgroundRes == null, v -> {
            backgroundRes = null;
            buildRows();
        });
        for (TextBackgroundRes res : TextBackgroundRes.backgrounds) {
            // Each resource gets this view's context before its bitmap is asked for.
            res.context = getContext();
            ImageView option = new ImageView(getContext());
            option.setImageBitmap(res.getBitmap());
            option.setScaleType(ImageView.ScaleType.FIT_XY);
            // Matched by path rather than identity, so a background restored from a parcel, which
            // is a new object, still shows as chosen.
            boolean chosen = backgroundRes != null && res.path.equals(backgroundRes.path);
            addOption(backgroundRow, option, chosen, v -> {
                backgroundRes = res;
                buildRows();
            });
        }
    }

    private void addOption(LinearLayout row, View option, boolean chosen, OnClickListener click) {
        int size = getResources().getDimensionPixelSize(R.dimen.text_option_size);
        // Padding and end margin are each a tenth of the option size.
        int pad = size / 10;
        option.setPadding(pad, pad, pad, pad);
        option.setBackgroundColor(getResources().getColor(chosen ? R.color.text_option_selected : R.color.text_option));
        option.setOnClickListener(click);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        params.setMarginEnd(pad);
        row.addView(option, params);
    }

    /** Done: adds the typed text as a sticker, or updates the sticker being edited. */
    private void done() {
        String text = editText.getText().toString();
        // Copied before close(), which sets editing to null.
        TextSticker sticker = editing;
        close();
        // Blank or whitespace-only text adds nothing and leaves an edited sticker unchanged.
        if (text.trim().isEmpty() || canvasView == null) {
            return;
        }
        if (sticker != null) {
            setUp(sticker.drawer, text);
            Bitmap old = sticker.getBitmap();
            // The old bitmap is recycled only after it has been replaced, so the sticker no longer
            // holds it.
            sticker.replaceBitmap(sticker.drawer.createBitmap());
            if (old != null) {
                old.recycle();
            }
            canvasView.invalidate();
            if (listener != null) {
                listener.onTextEdited(sticker);
            }
            return;
        }
        MvTextDrawer drawer = new MvTextDrawer(getContext());
        // The drawer passes this callback to its background drawable in refresh().
        drawer.invalidateCallback = new TextInvalidateCallback(drawer);
        setUp(drawer, text);
        sticker = new TextSticker(canvasView.getWidth(), drawer);
        // Centring example: a 1080x1920 canvas and a 400x120 sticker give a translation of (340,
        // 900).
        Matrix centre = new Matrix();
        centre.setTranslate((canvasView.getWidth() - sticker.getWidth()) / 2f,
                (canvasView.getHeight() - sticker.getHeight()) / 2f);
        // No rotation and unit scaling; only the centring translation is set.
        canvasView.addSticker(sticker, new Matrix(), centre, new Matrix());
        if (listener != null) {
            listener.onTextAdded(sticker);
        }
    }

    private void setUp(MvTextDrawer drawer, String text) {
        drawer.text = text;
        drawer.fontIndex = fontIndex;
        // Paddings are 16 dp across and 8 dp down with a background, and 4 dp each way without
        // one.
        int h = (int) FileUtil.dpToPx(getContext(), backgroundRes != null ? 16 : 4);
        int v = (int) FileUtil.dpToPx(getContext(), backgroundRes != null ? 8 : 4);
        BitmapDrawable drawable = null;
        if (backgroundRes != null) {
            backgroundRes.context = getContext();
            drawable = new BitmapDrawable(getResources(), backgroundRes.getBitmap());
        }
        // Width and height go in as 0 because refresh() sets them from the laid-out text whenever
        // a background drawable is present.
        drawer.setBackground(drawable, backgroundRes, 0, 0, h, v, h, v);
    }

    /**
     * Puts a saved text back on the canvas: its drawer, and the values of its scaling, translation
     * (offset) and rotation matrices as StickerBrief gave them.
     */
    public StickerItem addText(MvTextDrawer drawer, float[] scale, float[] offset, float[] rotation) {
        // Returns null and adds nothing if no canvas is set or the drawer is null.
        if (canvasView == null || drawer == null) {
            return null;
        }
        TextSticker sticker = new TextSticker(canvasView.getWidth(), drawer);
        // The arguments follow addSticker's order: rotation, translation, scaling.
        canvasView.addSticker(sticker, matrixOf(rotation), matrixOf(offset), matrixOf(scale));
        // Restored texts are left unselected.
        canvasView.clearSelection();
        return sticker;
    }

    private static Matrix matrixOf(float[] values) {
        Matrix matrix = new Matrix();
        // Null, or any length other than nine, gives the identity matrix.
        if (values != null && values.length == 9) {
            matrix.setValues(values);
        }
        return matrix;
    }
}
