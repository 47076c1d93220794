package com.bradalio.newvideo.creator.material.bean.gif;

import java.io.Serializable;

/** The "material" part of a GIF: its file name, image URL and thumbnail URL. */
public class GIFBeanMaterial implements Serializable {
    public String name;
    public String image;
    public String icon;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
