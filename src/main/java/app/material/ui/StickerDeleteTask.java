package app.material.ui;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;

import app.material.event.FileEvent;
import app.material.event.ListRefreshEvent;

/**
 * Background delete of one sticker: its database row, then its files, then two events.
 */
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
            AppDatabase.getInstance(request.context).db.stickerDao().delete(entity);
            // Files are removed only after the row delete returns. Any exception skips the
            // remaining steps and is only printed.
            request.fragment.processPath(entity.path);
            g.a.a.d_2.a().a(new ListRefreshEvent(17));
            g.a.a.d_2.a().a(new FileEvent(entity.path, 18));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
