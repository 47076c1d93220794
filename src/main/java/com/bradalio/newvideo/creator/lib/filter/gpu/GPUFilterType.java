package com.bradalio.newvideo.creator.lib.filter.gpu;

/** The filters a clip can carry. */
public enum GPUFilterType {
    NOFILTER
}
