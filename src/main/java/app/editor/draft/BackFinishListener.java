/*
 * Confirm action that logs the share choice "back" and finishes the activity; unlike
 * BackStopListener, it leaves the saver service running.
 */
package app.editor.draft;

import app.editor.glide.ConfirmDialog;

import com.bradalio.newvideo.creator.save.ShareActivity;

public class BackFinishListener implements ConfirmDialog.ConfirmListener {
    public final ShareActivity activity;

    public BackFinishListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // app.editor.glide.ConfirmDialog.ConfirmListener
    public void onConfirm() {
        ShareActivity.logShareChoiceFor(this.activity, "back");
        this.activity.finish();
    }
}
