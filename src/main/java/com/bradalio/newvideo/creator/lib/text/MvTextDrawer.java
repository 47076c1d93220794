package com.bradalio.newvideo.creator.lib.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;

import app.editor.sticker.res.TextBackgroundRes;
import app.editor.sticker.text.TextInvalidateCallback;

/** SKELETON (phase 0): the text-sticker area completes it. Draws a text with its background. */
public class MvTextDrawer {
    public Context context;
    public TextBackgroundRes backgroundRes;
    public int bgWidth, bgHeight, bgPaddingLeft, bgPaddingTop, bgPaddingRight, bgPaddingBottom;
    public TextInvalidateCallback invalidateCallback;

    public void setBackground(Drawable drawable, TextBackgroundRes res, int width, int height,
                              int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
    }

    public void refresh() {
    }

    /** Writes what rebuilds this drawer (with no context) to a parcel. */
    public void writeTo(Parcel dest) {
    }

    public static MvTextDrawer readFrom(Parcel in) {
        return new MvTextDrawer();
    }
}
