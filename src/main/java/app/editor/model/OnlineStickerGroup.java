package app.editor.model;

import android.content.Context;

import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;

/** A sticker pack listed by the material server; its zip is downloaded when a sticker is tapped. */
public class OnlineStickerGroup extends MvStickerGroup {
    public StickerBean stickerBean;

    public OnlineStickerGroup(Context context, StickerBean stickerBean) {
        super(context);
        this.stickerBean = stickerBean;
    }
}
