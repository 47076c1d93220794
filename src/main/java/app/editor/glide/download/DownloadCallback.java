package app.editor.glide.download;

/**
 * Hears one download of DownloadManager: start, progress (bytes so far of the whole), then
 * success or failure. Each method does nothing unless overridden.
 */
public abstract class DownloadCallback {
    public void onStart() {
    }

    public void onProgress(int current, int max) {
    }

    public void onSuccess() {
    }

    public void onFailure() {
    }

    public void onCancel() {
    }
}
