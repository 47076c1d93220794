package com.bradalio.newvideo.creator.material.bean.sticker;

import java.util.List;

/** Body of the sticker group listing. */
public class StickerResponse {
    public List<StickerGroupBean> data;

    public List<StickerGroupBean> getData() {
        return data;
    }
}
