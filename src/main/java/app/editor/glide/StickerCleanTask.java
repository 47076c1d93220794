/*
 * Merges the server's sticker list with the stickers recorded in the Room database, then signals
 * the owner's listener. It reads every StickerEntity, closes the database and clears AppDatabase's
 * cached fields. For each entity it removes the StickerBean with the same uniqid from the list and
 * adds a downloaded group from the entity's path; the beans that remain become online groups. Any
 * exception ends the task early without notifying the listener.
 */
package app.editor.glide;

import android.content.Context;

import androidx.room.RoomDatabase;

import app.material.ui.AppDatabase;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;

import java.util.List;

public class StickerCleanTask implements Runnable{

    public final StickerManager owner;

    public final Context context;

    /**
     * Raw list of StickerBean, possibly null; matched beans are removed from it, so the caller's
     * list is modified.
     */
    public final List stickers;


    public StickerCleanTask(StickerManager owner, List stickers, Context context) {
        this.owner = owner;
        this.stickers = stickers;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            List stickersList = stickers;

            List<StickerEntity> entities = AppDatabase.getInstance(context).database.stickerDao().getAll();

            // 关闭数据库连接
            AppDatabase appDatabase = AppDatabase.getInstance(null);
            RoomDatabase database = appDatabase.database;
            if (database != null) {
                database.close();
            }
            appDatabase.database = null;
            AppDatabase.instance = null;

            if (entities != null) {
                for (int i = 0; i < entities.size(); i++) {
                    StickerEntity entity = entities.get(i);

                    if (stickersList != null) {
                        for (int j = 0; j < stickersList.size(); j++) {
                            StickerBean conf = (StickerBean) stickersList.get(j);
                            if (conf.getUniqid().equals(entity.uid)) {

                                stickersList.remove(conf);
                                break;
                            }
                        }
                    }

                    // Runs for every entity, matched or not; addDownloadedGroup skips a folder
                    // whose name is already a group. For example, the list [A, B, C] with one
                    // entity for B leaves A and C as online groups plus B's downloaded group.
                    StickerManager.addDownloadedGroup(owner, context, entity.path);
                }
            }

            if (stickersList != null) {
                for (int i = 0; i < stickersList.size(); i++) {
                    StickerBean group = (StickerBean) stickersList.get(i);
                    owner.addOnlineGroup(context, group);
                }
            }

            // notify ui
            if (owner.listener != null) {
                // Called on whichever thread runs this task.
                owner.listener.onChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
