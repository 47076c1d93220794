/*
 * Listener for an in-process VideoSaver that only logs. It logs each progress value as it arrives
 * and, on finish, the time elapsed since the start time given to the constructor. The
 * decoder-failure and stop callbacks do nothing.
 */
package app.editor.draft;

import app.util.FileUtil;
import app.util.AppUtils;

public class ExportProgressListener implements VideoSaver.ProcessListener {
    /**
     * Wall-clock milliseconds passed in at creation; the finish log prints now minus this, e.g.
     * 12000 - 2000 logs 10000.
     */
    public final long startTime;

    public ExportProgressListener(ShareStartRunnable shareStartRunnable, long startTime) {
        this.startTime = startTime;
    }

    @Override // app.editor.draft.VideoSaver.ProcessListener
    public void onMyRecorderProcessFinish() {
        long currentTimeMillis = System.currentTimeMillis();
        FileUtil.logD("marlo ShareActivity", AppUtils.newBuilder("convert finished ").append(currentTimeMillis - this.startTime).toString());
    }

    @Override // app.editor.draft.VideoSaver.ProcessListener
    public void onMyRecorderProcessing(float progress) {
        FileUtil.logD("marlo ShareActivity", "-----------Process:" + progress + "---------------");
    }

    @Override // app.editor.draft.VideoSaver.ProcessListener
    public void onMyRecorderCreateDecoderFailure() {
    }

    @Override // app.editor.draft.VideoSaver.ProcessListener
    public void onMyRecorderProcessStoped() {
    }
}
