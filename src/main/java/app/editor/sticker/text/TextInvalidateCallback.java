package app.editor.sticker.text;

import com.bradalio.newvideo.creator.lib.text.MvTextDrawer;

/** SKELETON (phase 0): the text-sticker area completes it. */
public class TextInvalidateCallback {
    public final MvTextDrawer drawer;

    public TextInvalidateCallback(MvTextDrawer drawer) {
        this.drawer = drawer;
    }
}
