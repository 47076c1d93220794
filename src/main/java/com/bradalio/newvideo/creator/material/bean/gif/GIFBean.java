/*
 * Holds one GIF listing item whose name, image URL and icon come from its nested material. Each
 * accessor returns null when material is absent.
 */
package com.bradalio.newvideo.creator.material.bean.gif;

import com.bradalio.newvideo.creator.material.bean.BaseBean;

/** One GIF of a GIF group. */
public class GIFBean extends BaseBean {
    public GIFBeanMaterial material;

    public GIFBeanMaterial getMaterial() {
        return material;
    }

    public void setMaterial(GIFBeanMaterial material) {
        this.material = material;
    }

    public String getName() {
        return material == null ? null : material.name;
    }

    public String getImage() {
        return material == null ? null : material.image;
    }

    public String getIconFileName() {
        return material == null ? null : material.icon;
    }
}
