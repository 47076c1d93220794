/*
 * Forwards every click on the love-it button to RateLoveItDialog.onLoveItClicked, with no
 * throttling here.
 */
package app.rate;

import android.view.View;

public class LoveItClickListener implements android.view.View.OnClickListener {
    public final RateLoveItDialog dialog;

    public LoveItClickListener(RateLoveItDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onLoveItClicked();
    }
}
