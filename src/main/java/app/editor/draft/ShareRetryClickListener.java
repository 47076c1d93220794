/*
 * Thumbnail click handler installed by ShareStartRunnable; it reaches the activity through that
 * runnable and asks it to open the saved video.
 */
package app.editor.draft;

import android.view.View;

import com.bradalio.newvideo.creator.save.ShareActivity;

public class ShareRetryClickListener implements View.OnClickListener {
    public final ShareStartRunnable holder;

    public ShareRetryClickListener(ShareStartRunnable shareStartRunnable) {
        this.holder = shareStartRunnable;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        ShareActivity.openVideo(this.holder.activity);
    }
}
