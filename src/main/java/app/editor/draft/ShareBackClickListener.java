/*
 * Back-button click handler for the share screen that only opens the activity's back confirmation
 * through showBackConfirm instead of leaving directly.
 */
package app.editor.draft;

import android.view.View;

import com.bradalio.newvideo.creator.save.ShareActivity;

public class ShareBackClickListener implements View.OnClickListener {
    public final ShareActivity activity;

    public ShareBackClickListener(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ShareActivity.showBackConfirm(this.activity);
    }
}
