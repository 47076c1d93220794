/*
 * Pauses or resumes the fragment's shared player when a row's play button is tapped. The button is
 * then shown selected only while the player is playing; with no player nothing happens.
 */
package app.material.ui;

import android.view.View;

/** MusicFragment's twin of PlayPauseClickListener: pauses or resumes the shared player. */
public class PlayButtonClickListener implements View.OnClickListener {

    public final MusicFragment.MusicAdapter.MusicViewHolder holder;

    public PlayButtonClickListener(MusicFragment.MusicAdapter.MusicViewHolder holder, MusicFragment.MusicAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        MusicFragment fragment = holder.adapter.fragment;
        if (MusicFragment.getPlayer(fragment) != null) {
            if (MusicFragment.getPlayer(fragment).isPlaying()) {
                MusicFragment.pausePlayer(fragment);
            } else {
                MusicFragment.resumePlayer(fragment);
            }
            // The state is read after the toggle, so the button shows what the player actually
            // did.
            holder.playButton.setSelected(MusicFragment.getPlayer(fragment).isPlaying());
        }
    }
}
