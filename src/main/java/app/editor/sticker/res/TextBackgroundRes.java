package app.editor.sticker.res;

import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

/** SKELETON (phase 0): the text-sticker area completes it. A text background picture. */
public class TextBackgroundRes extends MvBaseRes {
}
