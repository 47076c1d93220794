package com.bradalio.newvideo.creator.material.bean.sticker;

import java.io.Serializable;

/**
 * The "material" part of a sticker pack: its name, banner (icon) URL, number of stickers, the URL
 * of its zip and the URL prefix of its numbered PNGs (1.png, 2.png, ...).
 */
public class StickerBeanMaterial implements Serializable {
    public String name;
    public String banner;
    public int count;
    public String data_url;
    public String item_icon;

    public void setName(String name) {
        this.name = name;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }
}
