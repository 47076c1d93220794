/*
 * Applies the tapped music row. The holder's current adapter position is checked against the
 * adapter's list, and a MusicSelection built from that bean is posted as a MusicEvent. The group
 * is then logged and the host activity finished.
 */
package app.material.ui;

import android.app.Activity;
import android.view.View;

import app.editor.event.MusicEvent;
import app.editor.media.MusicSelection;

import com.bradalio.newvideo.creator.material.bean.music.MusicBean;

import org.greenrobot.eventbus.EventBus;

public class MusicApplyClickListener implements View.OnClickListener {
    public final MusicFragment.MusicAdapter.MusicViewHolder holder;

    public MusicApplyClickListener(MusicFragment.MusicAdapter.MusicViewHolder viewHolder, MusicFragment.MusicAdapter adapter) {
        this.holder = viewHolder;
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition returns -1 while the row is not bound, and the range check below
        // rejects that as well as any position past a shrunken list.
        int position = this.holder.getAdapterPosition();
        if (this.holder.adapter.musics != null && position >= 0 && position < this.holder.adapter.musics.size()) {
            MusicBean music = this.holder.adapter.musics.get(position);
            MusicSelection sel = new MusicSelection();
            sel.name = music.getName();
            // The bean's time is in seconds and the selection holds milliseconds, so 30 becomes
            // 30000.
            sel.duration = music.getTime() * 1000;
            sel.icon = music.getIconFileName();
            // For a local bean getSavePath returns the bean's own URL value; otherwise it returns
            // the downloaded file path, or null.
            sel.path = this.holder.adapter.fragment.getSavePath(music);
            EventBus.getDefault().post(new MusicEvent(sel));
            MusicFragment.reportGroupSelectedFor(this.holder.adapter.fragment, music.getG_id());
            Activity activity = this.holder.adapter.fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
