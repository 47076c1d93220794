package com.bradalio.newvideo.creator.material.bean.sticker;

import java.util.List;

/** One sticker group of the listing; its conf holds the packs. */
public class StickerGroupBean {
    public List<StickerBean> conf;

    public List<StickerBean> getConf() {
        return conf;
    }
}
