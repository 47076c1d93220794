/*
 * Runnable that hides the fragment's none view, fetched through MusicFragment's static getNoneView
 * accessor when it runs.
 */
package app.material.ui;

import android.view.View;

public class HideNoneView implements Runnable {
    public final MusicFragment owner;

    public HideNoneView(MusicFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MusicFragment.getNoneView(owner).setVisibility(View.GONE);
    }
}
