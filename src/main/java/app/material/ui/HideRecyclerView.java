/*
 * Runnable that sets the owning fragment's recycler view to GONE; the field is read only when it
 * runs.
 */
package app.material.ui;

import android.view.View;

public class HideRecyclerView implements Runnable {
    public final BaseFragment owner;

    public HideRecyclerView(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recyclerView.setVisibility(View.GONE);
    }
}
