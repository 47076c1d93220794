/*
 * Forwards every click on the no-way button to RateLoveItDialog.onNoWayClicked, with no throttling
 * here.
 */
package app.rate;

import android.view.View;

public class NoWayClickListener implements android.view.View.OnClickListener {
    public final RateLoveItDialog dialog;

    public NoWayClickListener(RateLoveItDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.onNoWayClicked();
    }
}
