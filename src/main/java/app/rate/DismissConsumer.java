package app.rate;

import d.a.c.b_2;

/**
 * Reads dismissListener when the timer fires, not when it was scheduled.
 */
public class DismissConsumer implements b_2 {

    public final RateDialog dialog;

    public DismissConsumer(RateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void accept(Object value) {
        dialog.dismissListener.onDismiss();
    }
}
