/*
 * Runnable that sets the owning fragment's recycler view to VISIBLE; the field is read only when
 * it runs.
 */
package app.material.ui;

import android.view.View;

public class ShowRecyclerView implements Runnable {
    public final BaseFragment owner;

    public ShowRecyclerView(BaseFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.recyclerView.setVisibility(View.VISIBLE);
    }
}
