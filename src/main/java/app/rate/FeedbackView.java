package app.rate;

/**
 * interact with the feedback dialog
 */
public interface FeedbackView extends Dismissable {
}
