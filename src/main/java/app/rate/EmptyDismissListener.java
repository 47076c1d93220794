/*
 * Implements the dismiss callback as a no-op; the manager passed in is ignored.
 */
package app.rate;

public class EmptyDismissListener implements RateDialog.DismissListener {
    public EmptyDismissListener(RateManager manager) {
    }

    @Override
    public void onDismiss() {
    }
}
