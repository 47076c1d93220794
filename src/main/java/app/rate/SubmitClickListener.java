/*
 * Handles the feedback dialog's submit button. A click ClickThrottle accepts as new stores the
 * typed text, or null when the field is empty, under the custom field's tag number, then asks the
 * controller to submit.
 */
package app.rate;

import android.view.View;

import com.bradalio.newvideo.creator.R;

public class SubmitClickListener implements android.view.View.OnClickListener {
    public final RateFeedbackDialog dialog;

    public SubmitClickListener(RateFeedbackDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (ClickThrottle.isNewClick(R.id.submit)) {
            dialog.logEvent("rate_sumbit");
            // Either way the custom option is written before submitFeedback, so text left over
            // from an earlier submit is replaced.
            if (dialog.customFeedbackView.getText().length() > 0) {
                ((RateDialogController) dialog.presenter).setFeedbackOption(Integer.parseInt(dialog.customFeedbackView.getTag().toString()),
                        dialog.customFeedbackView.getText().toString());
            } else {
                ((RateDialogController) dialog.presenter).setFeedbackOption(Integer.parseInt(dialog.customFeedbackView.getTag().toString()), null);
            }
            ((RateDialogController) dialog.presenter).submitFeedback();
        }
    }
}
