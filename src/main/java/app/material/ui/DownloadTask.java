/*
 * Builds a MusicEntity from the song at a fixed list position and inserts it through the material
 * database's music DAO. The list is read when run executes, not when the task is built, so the
 * position is checked against the list as it stands then. Any failure in building or inserting the
 * entity is printed and dropped.
 */
package app.material.ui;

import com.bradalio.newvideo.creator.material.bean.music.MusicBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicEntity;

/** MusicFragment's twin of MusicSaveTask: records a downloaded song in the database. */
public class DownloadTask implements Runnable {

    public final MusicFragment.MusicAdapter.MusicViewHolder holder;
    public final int position;

    public DownloadTask(MusicFragment.MusicAdapter.MusicViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        if (holder.adapter.musics != null && position >= 0 && position < holder.adapter.musics.size()) {
            MusicBean musicBean = holder.adapter.musics.get(position);
            if (musicBean != null) {
                try {
                    MusicEntity entity = new MusicEntity();
                    entity.uid = musicBean.getUniqid();
                    entity.icon = musicBean.getIconFileName();
                    entity.path = holder.adapter.fragment.getSavePath(musicBean);
                    entity.name = musicBean.getName();
                    if (musicBean.getMaterial() != null) {
                        entity.netPath = musicBean.getMaterial().getData_url();
                    }
                    // Passing the application context makes getInstance open the database again if
                    // it was closed and cleared.
                    AppDatabase.getInstance(holder.itemView.getContext().getApplicationContext()).database.musicDao().insertAll(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
