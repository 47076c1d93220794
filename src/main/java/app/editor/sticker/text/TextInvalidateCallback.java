package app.editor.sticker.text;

import android.graphics.drawable.Drawable;

import com.bradalio.newvideo.creator.lib.text.MvTextDrawer;

/** The callback of a text's background drawable: when the drawable changes, the drawer lays the text out again. */
public class TextInvalidateCallback implements Drawable.Callback {
    public final MvTextDrawer drawer;

    public TextInvalidateCallback(MvTextDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        drawer.refresh();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
    }
}
