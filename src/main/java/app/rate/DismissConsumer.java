/*
 * RxJava consumer that ignores the emitted value and calls the dialog's dismissListener.onDismiss,
 * scheduled by RateDialog.dismiss.
 */
package app.rate;

import io.reactivex.functions.Consumer;

public class DismissConsumer implements Consumer<Long> {

    public final RateDialog dialog;

    public DismissConsumer(RateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void accept(Long value) {
        dialog.dismissListener.onDismiss();
    }
}
