/*
 * Click handler that only opens the activity's home confirmation through showHomeConfirm; it does
 * not navigate by itself.
 */
package app.editor.draft;

import android.view.View;

import com.bradalio.newvideo.creator.save.ShareActivity;

public class ShareOpenClickListener implements View.OnClickListener {
    public final ShareActivity activity;

    public ShareOpenClickListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ShareActivity.showHomeConfirm(this.activity);
    }
}
