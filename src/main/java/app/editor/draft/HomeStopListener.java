/*
 * Same home navigation as HomeFinishListener, but the saver service is asked to stop after "home"
 * is logged and before HomeActivity starts and this activity finishes.
 */
package app.editor.draft;

import android.content.Intent;

import app.editor.glide.ConfirmDialog;

import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.save.ShareActivity;

public class HomeStopListener implements ConfirmDialog.ConfirmListener {
    public final ShareActivity activity;

    public HomeStopListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // app.editor.glide.ConfirmDialog.ConfirmListener
    public void onConfirm() {
        ShareActivity.logShareChoiceFor(this.activity, "home");
        // The stop is requested first, while the activity is still alive to send it.
        ShareActivity.stopSaverService(this.activity);
        Intent intent = new Intent(this.activity, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
