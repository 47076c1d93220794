package com.bradalio.newvideo.creator.material.bean.music;

import com.bradalio.newvideo.creator.material.bean.BaseBean;

/** One song of a music group. A local song keeps its file path as the URL. */
public class MusicBean extends BaseBean {
    public MusicMaterial material;
    /** True for songs found on the device; never part of the listing. */
    public boolean local;

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public MusicMaterial getMaterial() {
        return material;
    }

    public void setMaterial(MusicMaterial material) {
        this.material = material;
    }

    public String getName() {
        return material == null ? null : material.name;
    }

    public String getIconFileName() {
        return material == null ? null : material.album;
    }

    public String getMusicNetUrl() {
        return material == null ? null : material.data_url;
    }

    /** Length in seconds. */
    public int getTime() {
        return material == null ? 0 : material.time;
    }
}
