package app.editor.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.bradalio.newvideo.creator.R;

/**
 * Asks on leaving the editor whether to save the project as a draft: "save draft" gives
 * onResult(true), "leave" onResult(false); cancel (or back) gives cancel() and the editor stays.
 */
public class ExitDialog extends AlertDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    public interface Callback {
        void cancel();

        void onResult(boolean save);
    }

    private final Callback callback;

    public ExitDialog(Callback callback, Context context) {
        super(context);
        this.callback = callback;
        setMessage(context.getString(R.string.exit_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.exit_save), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.exit_leave), this);
        setButton(BUTTON_NEUTRAL, context.getString(R.string.panel_cancel), this);
        setOnCancelListener(this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_NEUTRAL) {
            callback.cancel();
        } else {
            callback.onResult(which == BUTTON_POSITIVE);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        callback.cancel();
    }
}
