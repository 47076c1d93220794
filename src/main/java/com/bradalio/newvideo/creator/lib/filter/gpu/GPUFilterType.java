package com.bradalio.newvideo.creator.lib.filter.gpu;

/** The filters a clip can carry: the ones the filter panel offers. MediaClip parcels the ordinal. */
public enum GPUFilterType {
    NOFILTER,
    SEPIA,
    GRAYSCALE,
    WARM,
    COOL,
    VIVID,
    FADE,
    VIGNETTE
}
