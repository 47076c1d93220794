/*
 * Listener shared by the five feedback checkboxes. Each box's tag parses to a 1-based option
 * number: checking records the box's text with the controller, and unchecking clears that slot.
 */
package app.rate;

public class FeedbackCheckListener implements android.widget.CompoundButton.OnCheckedChangeListener {
    public final RateFeedbackDialog dialog;

    public FeedbackCheckListener(RateFeedbackDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            ((RateDialogController) dialog.presenter).setFeedbackOption(Integer.parseInt(buttonView.getTag().toString()), buttonView.getText().toString());
        } else {
            // For example, tag "3" clears feedbackOptions[2]; a tag that is not a number throws
            // NumberFormatException.
            int index = Integer.parseInt(buttonView.getTag().toString());
            ((RateDialogController) dialog.presenter).feedbackOptions[index - 1] = null;
        }
    }
}
