/*
 * Tab click that calls setEffectOpen(2) and refreshes the indicator, unless the text layout
 * already reports open, in which case the click does nothing.
 */
package app.editor;

import android.view.View;

import com.bradalio.newvideo.creator.MainActivity;

public class MainTabTwoClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainTabTwoClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        if (!MainActivity.getTextLayout(activity).isOpen()) {
            activity.setEffectOpen(2);
            MainActivity.refreshIndicator(activity);
        }
    }
}
