/*
 * Shared click handler for all five stars. A click ClickThrottle accepts as new goes to
 * RateStarDialog.onStarClicked.
 */
package app.rate;

public class StarClickListener implements android.view.View.OnClickListener {
    public final RateStarDialog dialog;

    public StarClickListener(RateStarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(android.view.View v) {
        if (ClickThrottle.isNewClick(v.getId())) {
            dialog.onStarClicked(v);
        }
    }
}
