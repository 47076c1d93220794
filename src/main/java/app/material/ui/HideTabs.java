/*
 * Runnable that hides the fragment's tab layout, obtained through MusicFragment's static
 * getTabLayout accessor when it runs.
 */
package app.material.ui;

import android.view.View;

public class HideTabs implements Runnable {
    public final MusicFragment owner;

    public HideTabs(MusicFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        MusicFragment.getTabLayout(owner).setVisibility(View.GONE);
    }
}
