/*
 * Stores a downloaded GIF as a database row. It runs on BackgroundExecutor after
 * GifDownloadCallback.onSuccess. It reads the GIF at index from the adapter's group when it runs,
 * so it saves whatever sits at that row at that moment.
 */
package app.editor.timeline;

import app.material.ui.AppDatabase;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFEntity;

public class SaveGifEntityTask implements Runnable {

    public final GifItemAdapter.GifItemViewHolder holder;
    public final GifItemAdapter adapter;
    public final int index;

    public SaveGifEntityTask(final GifItemAdapter.GifItemViewHolder holder, final GifItemAdapter adapter, final int index) {
        this.holder = holder;
        this.adapter = adapter;
        this.index = index;
    }

    @Override
    public void run() {
        // The index is the row the download was for. Out-of-range values, including -1, are
        // dropped without saving.
        if (adapter.group != null && index >= 0 && index < adapter.group.getConf().size()) {
            GIFBean gifBean = adapter.group.getConf().get(index);
            if (gifBean != null) {
                try {
                    GIFEntity entity = new GIFEntity();
                    entity.uid = gifBean.getUniqid();
                    entity.icon = gifBean.getIconFileName();
                    // Uses the same getLocalPath the download used, so the row names the file on
                    // disk.
                    entity.path = adapter.getLocalPath(gifBean);
                    entity.name = gifBean.getName();
                    // The database is looked up through the application context, not the holder's
                    // view context.
                    AppDatabase.getInstance(holder.itemView.getContext().getApplicationContext())
                            .database
                            .gifDao()
                            .insertAll(entity);
                } catch (Exception e) {
                    // Any failure is only printed. The row is not saved and there is no retry.
                    e.printStackTrace();
                }
            }
        }
    }
}
