/*
 * Handles the feedback dialog's later button. A click ClickThrottle accepts as new logs rate_later
 * and dismisses the controller's feedbackView.
 */
package app.rate;

import android.view.View;

import com.bradalio.newvideo.creator.R;

public class LaterClickListener implements View.OnClickListener {

    public final RateFeedbackDialog dialog;

    public LaterClickListener(RateFeedbackDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The throttle key is the fixed R.id.later rather than v.getId().
        if (ClickThrottle.isNewClick(R.id.later)) {
            dialog.logEvent("rate_later");
            ((RateDialogController) dialog.presenter).feedbackView.dismiss();
        }

    }
}
