/*
 * Callbacks the rate dialogs invoke on their presenter for stars and feedback.
 */
package app.rate;

public interface RateHost {
    void onStarSelected(int selectCount);

    void setFeedbackOption(int option, String optionText);

    void submitFeedback();
}
