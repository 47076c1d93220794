/*
 * Lists stickers saved in the app database. When its view is created, a StickerLoader reads them
 * on the BackgroundExecutor, and StickerListUpdate later sets the public adapter field. Deletes go
 * through a ConfirmDialog whose DeleteConfirmCallback removes the item from that adapter.
 * getStickerPath maps a sticker's name to a file in a sticker directory on external storage.
 */
package app.material.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import app.util.AppUtils;
import app.editor.glide.BackgroundExecutor;
import app.editor.glide.ConfirmDialog;

import com.bradalio.newvideo.creator.material.bean.BaseBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;

import java.io.File;

public class StickerListFragment extends BaseFragment implements ListAdapter.ItemCallback {
    /**
     * Null until StickerListUpdate runs, which is why the delete callback checks it before use.
     */
    public ListAdapter adapter;

    @Override
    public void confirmDelete(BaseBean baseBean) {
        StickerBean bean = (StickerBean) baseBean;
        Context context = getContext();
        if (context != null && bean != null) {
            new ConfirmDialog(new DeleteConfirmCallback(this, bean, context), context, "sure to delete?").show();
        }
    }

    @Override
    public boolean isDownloaded(BaseBean baseBean) {
        StickerBean bean = (StickerBean) baseBean;
        String stickerPath = getStickerPath(bean);
        // A sticker counts as downloaded only when it has a path and a file exists at that path.
        if (!TextUtils.isEmpty(stickerPath) && bean != null && AppUtils.fileExists(stickerPath)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getItemPath(BaseBean baseBean) {
        StickerBean bean = (StickerBean) baseBean;
        return getStickerPath(bean);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        BackgroundExecutor.getInstance().execute(new StickerLoader(this));
    }

    public String getStickerPath(StickerBean bean) {
        Context context = getContext();
        if (context != null && bean != null && !TextUtils.isEmpty(bean.getName())) {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mediastudio/" + context.getPackageName() + "/sticker/");
            // The directory is created on first use; if mkdirs fails, the exists check below
            // leaves the method returning null.
            if (!file.exists() || !file.isDirectory()) {
                file.mkdirs();
            }
            if (file.exists()) {
                StringBuilder path = new StringBuilder(file.getAbsolutePath());
                // For example, a bean named "star.png" maps to <external
                // storage>/.mediastudio/<package>/sticker/star.png.
                path.append(File.separator).append(bean.getName());
                return path.toString();
            }
        }
        return null;
    }
}
