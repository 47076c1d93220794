/*
 * Background part of a sticker delete. It builds a StickerEntity from the confirmed sticker and
 * deletes it through the sticker DAO. It then passes the entity's path to the fragment's
 * processPath and posts two MessageEvents on EventBus, the second carrying that path.
 */
package app.material.ui;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;

import app.editor.event.MessageEvent;

public class StickerDeleteTask implements Runnable {

    public final DeleteConfirmCallback request;

    public StickerDeleteTask(DeleteConfirmCallback request) {
        this.request = request;
    }

    @Override
    public void run() {
        try {
            StickerEntity entity = new StickerEntity();
            entity.uid = request.sticker.getUniqid();
            entity.icon = request.sticker.getStickerIcon();
            entity.path = request.fragment.getStickerPath(request.sticker);
            entity.name = request.sticker.getName();
            // The entity is rebuilt from the sticker's fields, not loaded; if any step throws, the
            // error is printed and the later steps are skipped.
            AppDatabase.getInstance(request.context).database.stickerDao().delete(entity);
            request.fragment.processPath(entity.path);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(17));
            org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(entity.path, 18));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
