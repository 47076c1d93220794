/*
 * Carries one GIF group of the listing: its id, name, icon and the GIFs in conf. getConf returns
 * the field itself, so changes made through it show in the group.
 */
package com.bradalio.newvideo.creator.material.bean.gif;

import java.util.List;

/** One GIF group (a tab of the GIF bar or store). */
public class GIFGroupBean {
    public int id;
    public String name;
    public String icon;
    public List<GIFBean> conf;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<GIFBean> getConf() {
        return conf;
    }

    public void setConf(List<GIFBean> conf) {
        this.conf = conf;
    }
}
