package app.material.ui;

import android.view.View;

/**
 * Runnable that makes the music fragment's none view visible.
 */
public class ShowNoneView implements Runnable {
    public final MusicFragment owner;

    public ShowNoneView(MusicFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MusicFragment.getNoneView(owner).setVisibility(View.VISIBLE);
    }
}
