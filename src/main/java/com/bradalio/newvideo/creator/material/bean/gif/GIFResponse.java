package com.bradalio.newvideo.creator.material.bean.gif;

import java.util.List;

/** Body of the GIF group listing. */
public class GIFResponse {
    public List<GIFGroupBean> data;

    public List<GIFGroupBean> getData() {
        return data;
    }
}
