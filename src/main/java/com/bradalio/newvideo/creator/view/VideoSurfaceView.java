package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import app.editor.glide.BackgroundExecutor;
import app.editor.timeline.SurfaceChangedTask;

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
        // The surface change is passed on to GLSurfaceView from a background thread, so
        // surfaceChanged returns before GLSurfaceView has handled the new size.
        BackgroundExecutor.getInstance().execute(new SurfaceChangedTask(this, holder, format, w, h));
    }

    /** Runs GLSurfaceView's own surfaceChanged; SurfaceChangedTask calls it. */
    public static void handleSurfaceChanged(VideoSurfaceView view, SurfaceHolder holder, int format, int w, int h) {
        view.superSurfaceChanged(holder, format, w, h);
    }

    private void superSurfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
