/*
 * Runnable that saves the music bean at a fixed adapter position as a MusicEntity in the app
 * database. The entity records the bean's unique id, icon file name, local path and name. When the
 * bean has material, it also records that material's data URL.
 */
package app.material.ui;

import com.bradalio.newvideo.creator.material.MusicActivity;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicEntity;

public class MusicSaveTask implements Runnable {

    public final MusicActivity.MusicAdapter.MusicViewHolder holder;
    public final int position;

    public MusicSaveTask(MusicActivity.MusicAdapter.MusicViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void run() {
        // The position was fixed when the task was built, so it is checked again against the
        // current list; an out-of-range position or a null bean writes nothing.
        if (holder.adapter.musicBeans != null && position >= 0 && position < holder.adapter.musicBeans.size()) {
            MusicBean musicBean = holder.adapter.musicBeans.get(position);
            if (musicBean != null) {
                try {
                    MusicEntity entity = new MusicEntity();
                    entity.uid = musicBean.getUniqid();
                    entity.icon = musicBean.getIconFileName();
                    entity.path = holder.adapter.activity.getLocalMusicPath(musicBean);
                    entity.name = musicBean.getName();
                    if (musicBean.getMaterial() != null) {
                        entity.netPath = musicBean.getMaterial().getData_url();
                    }
                    // The database is opened with the application context taken from the item
                    // view; any exception from the insert is printed and swallowed.
                    AppDatabase.getInstance(holder.itemView.getContext().getApplicationContext()).database.musicDao().insertAll(entity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
