/*
 * Turns the audio composer's callbacks for one VideoSaver into messages on the saver's handler. A
 * stop sends 280 (AudioMixStop) and a finish sends 279 (AudioMixFinish), each after clearing the
 * saver's composer reference. Progress is posted as a runnable instead.
 */
package app.editor.draft;

import android.util.Log;

import app.editor.draft.audio.AudioComposer;

public class AudioComposeCallback implements AudioComposer.AudioComposeListener {
    public final VideoSaver saver;

    public AudioComposeCallback(VideoSaver videoSaver) {
        this.saver = videoSaver;
    }

    @Override // app.editor.draft.audio.AudioComposer.AudioComposeListener
    public void onComposeStopped() {
        Log.i("marlo VideoSaver", "on Audio Compose Stop Proc");
        VideoSaver.setAudioComposer(this.saver, null);
        VideoSaver.getSaveHandler(this.saver).sendEmptyMessage(280);
    }

    @Override // app.editor.draft.audio.AudioComposer.AudioComposeListener
    public void onComposeFinished(String mixedPath) {
        Log.i("marlo VideoSaver", "on Audio Compose Proc Finish:" + mixedPath);
        // The mixed file path is stored before message 279 is queued, so it is already set when
        // that message is handled.
        this.saver.audioMixPath = mixedPath;
        VideoSaver.setAudioComposer(this.saver, null);
        VideoSaver.getSaveHandler(this.saver).sendEmptyMessage(279);
    }

    @Override // app.editor.draft.audio.AudioComposer.AudioComposeListener
    public void onComposeProgress(float progress) {
        long currentTimeMillis = System.currentTimeMillis();
        VideoSaver videoSaver = this.saver;
        // Throttle progress updates to at most one every 500 ms
        if (currentTimeMillis - videoSaver.lastMixProgressMs > 500) {
            videoSaver.lastMixProgressMs = currentTimeMillis;
            // Progress is posted to the save handler's thread instead of being forwarded here, so
            // it is delivered on that thread.
            VideoSaver.getSaveHandler(videoSaver).post(new ProgressPostRunnable(this, progress));
        }
    }
}
