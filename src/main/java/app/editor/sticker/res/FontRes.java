package app.editor.sticker.res;

import android.content.Context;
import android.graphics.Typeface;

import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

/** A font of the text editor: a font file in the assets, or the system font when path is null. */
public class FontRes extends MvBaseRes {

    public FontRes(String name, String path) {
        this.name = name;
        this.path = path;
    }

    /** The typeface, or null when the file can't be read. */
    public Typeface getTypeface(Context context) {
        if (path == null) {
            return Typeface.DEFAULT;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
