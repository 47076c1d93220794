/*
 * Runnable that hides the fragment's pager, fetched through MusicFragment's static getPager
 * accessor when it runs.
 */
package app.material.ui;

import android.view.View;

public class HidePager implements Runnable {
    public final MusicFragment owner;

    public HidePager(MusicFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MusicFragment.getPager(owner).setVisibility(View.GONE);
    }
}
