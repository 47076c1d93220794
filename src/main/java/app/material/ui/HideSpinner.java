package app.material.ui;

import android.view.View;

/**
 * Runnable that hides the music fragment's tab layout with GONE.
 */
public class HideSpinner implements Runnable {
    public final MusicFragment owner;

    public HideSpinner(MusicFragment _this) {
        owner = _this;
    }

    @Override
    public void run() {
        MusicFragment.getTabLayout(owner).setVisibility(View.GONE);
    }
}
