/*
 * Runnable that shows a Toast with the stored message and duration using the application context
 * rather than the dialog's. RateDialog.showToast posts it to the UI thread.
 */
package app.rate;

import android.widget.Toast;

import com.bradalio.newvideo.creator.VideoApplication;

public class ToastRunnable implements Runnable {
    public final String message;
    public final int duration;

    public ToastRunnable(RateDialog dialog, String message, int duration) {
        this.message = message;
        this.duration = duration;
    }

    @Override
    public void run() {
        Toast.makeText(VideoApplication.appContext, message, duration).show();
    }
}
