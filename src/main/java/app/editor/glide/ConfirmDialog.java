/*
 * Builds an AlertDialog with the given message and OK and Cancel buttons. Only the positive button
 * is wired to this object, so the listener runs on OK alone, while Cancel has a null listener and
 * just closes the dialog.
 */
package app.editor.glide;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/** Asks a yes/no question; yes calls the listener's onConfirm(), no only closes. */
public class ConfirmDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface ConfirmListener {
        void onConfirm();
    }

    public final ConfirmListener listener;

    public ConfirmDialog(ConfirmListener listener, Context context, String message) {
        super(context);
        this.listener = listener;
        setMessage(message);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // With a null listener, OK only closes the dialog.
        if (listener != null) {
            listener.onConfirm();
        }
    }
}
