/*
 * Confirms a music choice. It builds a MusicSelection from the bean at the holder's position and
 * posts it as a MusicEvent on the default EventBus. It then reports the bean's group id to the
 * activity and finishes the activity.
 */
package app.material.ui;

import android.view.View;

import com.bradalio.newvideo.creator.material.MusicActivity;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;

import app.editor.media.MusicSelection;
import app.editor.event.MusicEvent;
import org.greenrobot.eventbus.EventBus;

public class MusicSelectClickListener implements View.OnClickListener {

    public final MusicActivity.MusicAdapter.MusicViewHolder holder;

    public MusicSelectClickListener(MusicActivity.MusicAdapter.MusicViewHolder holder, MusicActivity.MusicAdapter musicAdapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        int position = holder.getPosition();
        if (holder.adapter.musicBeans != null && position >= 0 && position < holder.adapter.musicBeans.size()) {
            MusicBean musicBean = holder.adapter.musicBeans.get(position);
            MusicSelection selection = new MusicSelection();
            selection.name = musicBean.getName();
            // Bean time holds seconds (the local scanner divides milliseconds by 1000), so it is
            // scaled back here: 215 becomes 215000.
            selection.duration = musicBean.getTime() * 1000;
            selection.icon = musicBean.getIconFileName();
            selection.path = holder.adapter.activity.getLocalMusicPath(musicBean);
            EventBus.getDefault().post(new MusicEvent(selection));
            // For local beans, this g_id is the id of the group the scanner created.
            holder.adapter.activity.reportGroupSelected(musicBean.getG_id());
            holder.adapter.activity.finish();
        }
    }
}
