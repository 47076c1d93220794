/*
 * Captures one surfaceChanged call (its holder, pixel format, width and height) so that
 * VideoSurfaceView.handleSurfaceChanged can run later with those exact values. The fields are
 * final, so a later surface change needs a new task.
 */
package app.editor.timeline;

import android.view.SurfaceHolder;

import com.bradalio.newvideo.creator.view.VideoSurfaceView;

public class SurfaceChangedTask implements Runnable {

    public final VideoSurfaceView surfaceView;
    public final SurfaceHolder holder;
    public final int format;
    public final int width;
    public final int height;

    public SurfaceChangedTask(VideoSurfaceView surfaceView,
                              SurfaceHolder holder,
                              int format,
                              int width,
                              int height) {
        this.surfaceView = surfaceView;
        this.holder = holder;
        this.format = format;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        VideoSurfaceView.handleSurfaceChanged(surfaceView, holder, format, width, height);
    }
}
