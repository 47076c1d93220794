package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import app.editor.glide.BackgroundExecutor;

/**
 * A GLSurfaceView whose size changes are handled off the calling thread.
 */
public class VideoSurfaceView extends GLSurfaceView {

    public VideoSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    @Override
    public void surfaceChanged(final SurfaceHolder holder, final int format, final int w, final int h) {
        // The surface change is passed on to GLSurfaceView from a background thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // This runs asynchronously, so surfaceChanged returns before GLSurfaceView has
                // handled the new size.
                VideoSurfaceView.super.surfaceChanged(holder, format, w, h);
            }
        });
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
