package app.rate;

/**
 * Common interface for all dialogs
 */
public interface Dismissable {
    /**
     * Dismiss the dialog
     */
    void dismiss();
}
