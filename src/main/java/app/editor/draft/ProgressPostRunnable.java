/*
 * Carries one throttled audio-mix progress value onto the save handler's thread and forwards it to
 * the saver, with 1 as the first value.
 */
package app.editor.draft;

public class ProgressPostRunnable implements Runnable {
    public final AudioComposeCallback callback;
    public final float progress;

    public ProgressPostRunnable(AudioComposeCallback audioComposeCallback, float progress) {
        this.callback = audioComposeCallback;
        this.progress = progress;
    }

    @Override // java.lang.Runnable
    public void run() {
        VideoSaver.forwardProgress(this.callback.saver, 1, this.progress);
    }
}
