package com.bradalio.newvideo.creator.material.bean.music;

import java.util.List;

/** Body of the music group listing. */
public class MusicResponse {
    public List<MusicGroupBean> data;

    public List<MusicGroupBean> getData() {
        return data;
    }
}
