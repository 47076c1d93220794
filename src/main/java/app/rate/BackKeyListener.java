package app.rate;

import android.view.KeyEvent;

public class BackKeyListener implements android.content.DialogInterface.OnKeyListener {
    public final RateDialog dialog;

    public BackKeyListener(RateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        // onKey fires on both key down and up, so onBackPressed can run twice per press. Other
        // keys return false and keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return this.dialog.onBackPressed();
        }
        return false;
    }
}
