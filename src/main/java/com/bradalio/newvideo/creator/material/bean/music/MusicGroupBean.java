/*
 * Carries one music group of the listing: its id, name, icon, a sort_num that can be set but has
 * no getter, and its songs in conf. getConf returns the group's own list, not a copy.
 */
package com.bradalio.newvideo.creator.material.bean.music;

import java.util.List;

/** One music group (a tab of the music picker). */
public class MusicGroupBean {
    public int id;
    public String name;
    public String icon;
    public int sort_num;
    public List<MusicBean> conf;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSort_num(int sort_num) {
        this.sort_num = sort_num;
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

    public List<MusicBean> getConf() {
        return conf;
    }

    public void setConf(List<MusicBean> conf) {
        this.conf = conf;
    }
}
