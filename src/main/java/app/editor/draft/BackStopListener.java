/*
 * Confirm action for going back. It logs the choice "back", asks the saver service to stop and
 * then finishes the activity, so the stop request is made before the screen closes.
 */
package app.editor.draft;

import app.editor.glide.ConfirmDialog;

import com.bradalio.newvideo.creator.save.ShareActivity;

public class BackStopListener implements ConfirmDialog.ConfirmListener {
    public final ShareActivity activity;

    public BackStopListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // app.editor.glide.ConfirmDialog.ConfirmListener
    public void onConfirm() {
        ShareActivity.logShareChoiceFor(this.activity, "back");
        ShareActivity.stopSaverService(this.activity);
        this.activity.finish();
    }
}
