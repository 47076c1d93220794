/*
 * Runnable that hides a BaseFragment's panel, looked up through the static getPanel accessor when
 * it runs.
 */
package app.material.ui;

import android.view.View;

public class HidePanel implements Runnable {
    public final BaseFragment owner;

    public HidePanel(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        BaseFragment.getPanel(owner).setVisibility(View.GONE);
    }
}
