package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Timeline row of timed texts, VideoSticker's twin: each text is a line or a rounded area with
 * its thumbnail, the selected one is trimmed by dragging its edge handles, and the row and the
 * canvas select the same text.
 */
public class VideoTxt extends VideoSticker {

    public VideoTxt(Context context) {
        super(context);
    }

    public VideoTxt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTxt(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
