/*
 * Runnable that shows the fragment's tab layout, obtained through MusicFragment's static
 * getTabLayout accessor when it runs.
 */
package app.material.ui;

import android.view.View;

public class ShowTabs implements Runnable {
    public final MusicFragment owner;

    public ShowTabs(MusicFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MusicFragment.getTabLayout(owner).setVisibility(View.VISIBLE);
    }
}
