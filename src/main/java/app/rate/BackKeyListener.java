package app.rate;

import android.view.KeyEvent;

public class BackKeyListener implements android.content.DialogInterface.OnKeyListener {
    public final RateDialog dialog;

    public BackKeyListener(RateDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(android.content.DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
        // onKey fires on both key down and up; onBackPressed runs once per press, on the up. Other
        // keys, and the back key's down, return false and keep default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return this.dialog.onBackPressed();
        }
        return false;
    }
}
