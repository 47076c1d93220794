/*
 * Confirm action for the home choice: it logs "home", starts HomeActivity and finishes the share
 * screen without stopping the saver service.
 */
package app.editor.draft;

import android.content.Intent;

import app.editor.glide.ConfirmDialog;

import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.save.ShareActivity;

public class HomeFinishListener implements ConfirmDialog.ConfirmListener {
    public final ShareActivity activity;

    public HomeFinishListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // app.editor.glide.ConfirmDialog.ConfirmListener
    public void onConfirm() {
        ShareActivity.logShareChoiceFor(this.activity, "home");
        Intent intent = new Intent(this.activity, HomeActivity.class);
        // CLEAR_TOP brings an existing HomeActivity forward by closing the activities above it,
        // and NEW_TASK lets it start as the root of a task when needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
