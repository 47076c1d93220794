/*
 * Handles the star dialog's no-thanks button. A click ClickThrottle accepts as new logs an event,
 * stops the controller's repeating hint animator, hides the hint and dismisses the star dialog.
 */
package app.rate;

import android.animation.ValueAnimator;
import android.view.View;

public class NoThanksClickListener implements android.view.View.OnClickListener {
    public final RateStarDialog dialog;

    public NoThanksClickListener(RateStarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isNewClick(v.getId())) {
            dialog.logEvent("rate_star_onthanks");
            RateDialogController controller = (RateDialogController) dialog.presenter;
            ValueAnimator animator = controller.animator;
            // The animator is created only in RateStarDialog.onCreateView, so it can still be
            // null.
            if (animator != null) {
                animator.cancel();
            }
            ((RateStarDialog) controller.rateView).hideHint();
            controller.rateView.dismiss();
        }
    }
}
