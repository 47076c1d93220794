/*
 * Body for a mixing thread. It resets the saver's audioMixResult to 0, which the handler treats as
 * a mix still pending, then runs the whole mix on the calling thread.
 */
package app.editor.draft;

import android.util.Log;

public class AudioMixRunnable implements Runnable {
    public final VideoSaver saver;

    public AudioMixRunnable(VideoSaver videoSaver) {
        this.saver = videoSaver;
    }

    @Override // java.lang.Runnable
    public void run() {
        Log.e("marlo VideoSaver", "start new Thread to mix Audio !");
        VideoSaver videoSaver = this.saver;
        videoSaver.audioMixResult = 0;
        VideoSaver.startAudioMix(videoSaver);
        Log.e("marlo VideoSaver", "start new Thread to mix Audio Finish!");
    }
}
