/*
 * Handles the exit dialog's answer directly on the editor activity. true turns off save mode and
 * exports at the GL surface view's width, skipped if that view is null. false finishes the
 * activity. cancel is ignored.
 */
package app.editor;

import app.editor.dialog.ExitDialog;

import com.bradalio.newvideo.creator.MainActivity;

public class MainDialogCallback implements ExitDialog.Callback {
    public final MainActivity activity;

    public MainDialogCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            if (MainActivity.getGlSurfaceView(activity) != null) {
                MainActivity.setSaveMode(activity, false);
                MainActivity.exportProject(activity, MainActivity.getGlSurfaceView(activity).getWidth());
            }
        } else {
            activity.finish();
        }
    }
}
