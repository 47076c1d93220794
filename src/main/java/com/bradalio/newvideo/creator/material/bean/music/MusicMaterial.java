package com.bradalio.newvideo.creator.material.bean.music;

import java.io.Serializable;

/** The "material" part of a song: its name, album icon URL, file URL and length in seconds. */
public class MusicMaterial implements Serializable {
    public String name;
    public String album;
    public String data_url;
    public int time;

    public void setName(String name) {
        this.name = name;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public String getData_url() {
        return data_url;
    }

    public void setData_url(String data_url) {
        this.data_url = data_url;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }
}
