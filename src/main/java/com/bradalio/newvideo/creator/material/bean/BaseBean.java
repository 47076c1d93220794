package com.bradalio.newvideo.creator.material.bean;

import java.io.Serializable;

/** Common part of one item of a material listing (sticker pack, GIF or song). */
public class BaseBean implements Serializable {
    public String uniqid;
    public int g_id;

    public String getUniqid() {
        return uniqid;
    }

    public void setUniqid(String uniqid) {
        this.uniqid = uniqid;
    }

    public int getG_id() {
        return g_id;
    }

    public void setG_id(int g_id) {
        this.g_id = g_id;
    }
}
