/*
 * Receives the exit dialog's answer for MainBackClickListener and reaches the editor through that
 * listener's activity. true turns off save mode and exports at the GL surface view's width, but
 * only if that view exists. false finishes the editor. cancel does nothing.
 */
package app.editor;

import app.editor.dialog.ExitDialog;

import com.bradalio.newvideo.creator.MainActivity;

public class MainBackDialogCallback implements ExitDialog.Callback {
    public final MainBackClickListener holder;

    public MainBackDialogCallback(MainBackClickListener holder) {
        this.holder = holder;
    }

    @Override
    public void cancel() {
    }

    @Override
    public void onResult(boolean success) {
        if (success) {
            if (MainActivity.getGlSurfaceView(holder.activity) != null) {
                MainActivity.setSaveMode(holder.activity, false);
                MainActivity.exportProject(holder.activity, MainActivity.getGlSurfaceView(holder.activity).getWidth());
            }
        } else {
            holder.activity.finish();
        }
    }
}
