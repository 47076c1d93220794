package com.bradalio.newvideo.creator.material.bean.sticker;

import com.bradalio.newvideo.creator.material.bean.BaseBean;

/** One sticker pack of the sticker listing; packs sort by name. */
public class StickerBean extends BaseBean implements Comparable<StickerBean> {
    public StickerBeanMaterial material;

    public void setMaterial(StickerBeanMaterial material) {
        this.material = material;
    }

    public String getName() {
        return material == null ? null : material.name;
    }

    /** The pack's icon URL. */
    public String getStickerIcon() {
        return material == null ? null : material.banner;
    }

    public int getCount() {
        return material == null ? 0 : material.count;
    }

    /** URL prefix of the numbered PNGs: append "1.png", "2.png", ... */
    public String getStickerItemIcon() {
        return material == null ? null : material.item_icon;
    }

    /** URL of the pack's zip. */
    public String getZIPPath() {
        return material == null ? null : material.data_url;
    }

    @Override
    public int compareTo(StickerBean other) {
        String a = getName() == null ? "" : getName();
        String b = other.getName() == null ? "" : other.getName();
        return a.compareTo(b);
    }
}
