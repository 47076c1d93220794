/*
 * Asks the saver's renderer for more output. It logs the swap retry count, draws two frames with a
 * null GL argument and then runs the saver's buffer swap.
 */
package app.editor.draft;

import android.util.Log;

import app.util.AppUtils;

public class KeyFrameRequestRunnable implements Runnable {
    public final VideoSaver saver;

    public KeyFrameRequestRunnable(VideoSaver videoSaver) {
        this.saver = videoSaver;
    }

    @Override // java.lang.Runnable
    public void run() {
        Log.e("marlo VideoSaver", AppUtils.newBuilder("--------Request next keyFrame---------firstKeyFrameCnt:").append(VideoSaver.getSwapRetryCount(this.saver)).toString());
        VideoSaver.getRenderer(this.saver).onDrawFrame(null);
        VideoSaver.getRenderer(this.saver).onDrawFrame(null);
        VideoSaver.runSwapBuffers(this.saver);
    }
}
