package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.editor.timeline.DefaultTimelineItem;

/**
 * The effect row under the timeline: an empty row that keeps its height and its place in step
 * with the timeline like the other rows; the effects themselves are edited in EffectView.
 */
public class VideoEffect extends EffectLayout<DefaultTimelineItem> {

    public VideoEffect(Context context) {
        super(context);
    }

    public VideoEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEffect(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initPaint(Context context) {
    }

    @Override
    public void drawItem(Canvas canvas, DefaultTimelineItem item) {
    }
}
