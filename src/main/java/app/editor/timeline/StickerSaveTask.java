/*
 * Runs on the background executor through StickerAdapter.saveSticker and stores one sticker pack's
 * details in the app database; a null bean stores nothing.
 */
package app.editor.timeline;

import app.material.ui.AppDatabase;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;

public class StickerSaveTask implements Runnable {

    public final StickerAdapter adapter;
    public final StickerBean bean;

    public StickerSaveTask(StickerAdapter adapter, StickerBean bean) {
        this.adapter = adapter;
        this.bean = bean;
    }

    @Override
    public void run() {
        if (bean != null) {
            // Any exception from building or inserting the entity is printed and swallowed,
            // leaving no record and no error for the caller.
            try {
                StickerEntity entity = new StickerEntity();
                entity.uid = bean.getUniqid();
                entity.icon = bean.getStickerIcon();
                // The stored path is the folder computed by the adapter, which is null if that
                // folder could not be created.
                entity.path = adapter.getStickerPath(bean);
                entity.name = bean.getName();

                AppDatabase.getInstance(adapter.context).database.stickerDao().insertAll(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
