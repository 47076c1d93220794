/*
 * Runs when the user confirms a sticker delete. It queues a StickerDeleteTask, which deletes the
 * database record and hands the sticker's path to the fragment's processPath. It also removes the
 * sticker from the fragment's list adapter right away.
 */
package app.material.ui;

import android.content.Context;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;

import app.editor.glide.BackgroundExecutor;
import app.editor.glide.ConfirmDialog;

public class DeleteConfirmCallback implements ConfirmDialog.ConfirmListener {
    public final StickerListFragment fragment;
    public final StickerBean sticker;
    public final Context context;

    public DeleteConfirmCallback(StickerListFragment fragment, StickerBean sticker, Context context) {
        this.fragment = fragment;
        this.sticker = sticker;
        this.context = context;
    }

    @Override
    public void onConfirm() {
        BackgroundExecutor.getInstance().execute(new StickerDeleteTask(this));
        if (fragment.adapter != null) {
            fragment.adapter.remove(sticker);
        }
        // The adapter is checked again after the removal; once the last item is gone, the fragment
        // switches to its empty state.
        if (fragment.adapter != null && fragment.adapter.size() <= 0) {
            fragment.showEmpty();
        }
    }
}
