/*
 * Handles the five-star button. A click ClickThrottle accepts as new logs an event and passes 5 to
 * the controller's onStarSelected.
 */
package app.rate;

import android.view.View;

public class FiveStarClickListener implements android.view.View.OnClickListener {
    public final RateStarDialog dialog;

    public FiveStarClickListener(RateStarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isNewClick(v.getId())) {
            dialog.logEvent("rate_star_5star_button");
            ((RateDialogController) dialog.presenter).onStarSelected(5);
        }
    }
}
