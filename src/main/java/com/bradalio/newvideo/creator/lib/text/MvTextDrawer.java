/*
 * Measures and draws a text sticker's picture. refresh() sets the paint from size, colour and
 * font, and sizes the picture from the widest line, the line count and the paddings. It then
 * stretches any background drawable to that size. draw() paints the background and then each line
 * centred. createBitmap runs refresh before draw, so the size is current for every new bitmap.
 * writeTo and readFrom carry the text settings, the background's name and path, and the six size
 * fields. They do not carry the drawable or the context, which stay unset after reading.
 */
package com.bradalio.newvideo.creator.lib.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import app.editor.sticker.res.TextBackgroundRes;
import app.editor.sticker.text.TextInvalidateCallback;

/**
 * Draws a text (one or more lines, centred) in a font of MvInstaTextView3.fonts, with paddings
 * around it and a background picture that fills the whole, into a text sticker's bitmap.
 */
public class MvTextDrawer {
    public Context context;
    public String text = "";
    public int textColor = Color.WHITE;
    /** In px; 0 takes 32 dp. */
    public float textSize;
    public int fontIndex;
    public TextBackgroundRes backgroundRes;
    public Drawable background;
    /**
     * bgWidth and bgHeight follow the picture size whenever a background drawable is set. The
     * paddings are in pixels.
     */
    public int bgWidth, bgHeight, bgPaddingLeft, bgPaddingTop, bgPaddingRight, bgPaddingBottom;
    public TextInvalidateCallback invalidateCallback;
    /** The size of the picture, set by refresh(). */
    public int width, height;
    /**
     * Configured by refresh(); draw() uses it as refresh left it.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MvTextDrawer() {
    }

    public MvTextDrawer(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable drawable, TextBackgroundRes res, int width, int height,
                              int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        background = drawable;
        backgroundRes = res;
        bgWidth = width;
        bgHeight = height;
        bgPaddingLeft = paddingLeft;
        bgPaddingTop = paddingTop;
        bgPaddingRight = paddingRight;
        bgPaddingBottom = paddingBottom;
    }

    /** Lays the text out again: the picture is the text plus the paddings, and the background fills it. */
    public void refresh() {
        // Without a context a density of 2 is assumed, so the default text size becomes 64 px.
        float density = context != null ? context.getResources().getDisplayMetrics().density : 2f;
        paint.setTextSize(textSize > 0 ? textSize : 32 * density);
        paint.setColor(textColor);
        // With no font list, or an index past its end, the default typeface is used.
        Typeface face = MvInstaTextView3.fonts != null && fontIndex < MvInstaTextView3.fonts.size()
                ? MvInstaTextView3.fonts.get(fontIndex) : Typeface.DEFAULT;
        paint.setTypeface(face);
        float textWidth = 0;
        // Limit -1 keeps trailing empty lines, so a text ending in a newline gets an extra blank
        // line of height.
        String[] lines = text.split("\n", -1);
        for (String line : lines) {
            textWidth = Math.max(textWidth, paint.measureText(line));
        }
        width = (int) Math.ceil(textWidth) + bgPaddingLeft + bgPaddingRight;
        height = (int) Math.ceil(paint.getFontSpacing() * lines.length) + bgPaddingTop + bgPaddingBottom;
        if (background != null) {
            bgWidth = width;
            bgHeight = height;
            // The background covers the whole picture, paddings included.
            background.setCallback(invalidateCallback);
            background.setBounds(0, 0, width, height);
        }
    }

    public void draw(Canvas canvas) {
        if (background != null) {
            background.draw(canvas);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        String[] lines = text.split("\n", -1);
        // inner is the width left for text between the side paddings.
        float inner = width - bgPaddingLeft - bgPaddingRight;
        for (int i = 0; i < lines.length; i++) {
            float x = bgPaddingLeft + (inner - paint.measureText(lines[i])) / 2;
            // Ascent is negative, so the top padding minus ascent puts the first baseline below
            // the top padding. Each later line is one font spacing further down.
            canvas.drawText(lines[i], x, bgPaddingTop - metrics.ascent + i * paint.getFontSpacing(), paint);
        }
    }

    /** A new bitmap of the text as it stands. */
    public Bitmap createBitmap() {
        refresh();
        // At least 1 px each way, since Bitmap.createBitmap needs positive sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Writes what rebuilds this drawer (with no context) to a parcel. */
    public void writeTo(Parcel dest) {
        // readFrom reads these fields in exactly this order, so both sides must change together.
        dest.writeString(text);
        dest.writeInt(textColor);
        dest.writeFloat(textSize);
        dest.writeInt(fontIndex);
        // Name and path are null without a background, and readFrom rebuilds a resource only when
        // the path is non-null.
        dest.writeString(backgroundRes != null ? backgroundRes.name : null);
        dest.writeString(backgroundRes != null ? backgroundRes.path : null);
        // The six size fields travel as one int array in this order.
        dest.writeIntArray(new int[]{bgWidth, bgHeight, bgPaddingLeft, bgPaddingTop, bgPaddingRight, bgPaddingBottom});
    }

    public static MvTextDrawer readFrom(Parcel in) {
        // Built without a context, so refresh() uses the fallback density unless one is set later.
        MvTextDrawer drawer = new MvTextDrawer();
        drawer.text = in.readString();
        drawer.textColor = in.readInt();
        drawer.textSize = in.readFloat();
        drawer.fontIndex = in.readInt();
        String name = in.readString();
        String path = in.readString();
        if (path != null) {
            drawer.backgroundRes = new TextBackgroundRes(name, path);
        }
        int[] sizes = in.createIntArray();
        drawer.bgWidth = sizes[0];
        drawer.bgHeight = sizes[1];
        drawer.bgPaddingLeft = sizes[2];
        drawer.bgPaddingTop = sizes[3];
        drawer.bgPaddingRight = sizes[4];
        drawer.bgPaddingBottom = sizes[5];
        return drawer;
    }
}
