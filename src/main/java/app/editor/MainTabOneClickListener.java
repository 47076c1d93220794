/*
 * Tab click that calls setEffectOpen(1) and refreshes the indicator, unless the music layout
 * already reports open, in which case the click does nothing.
 */
package app.editor;

import android.view.View;

import com.bradalio.newvideo.creator.MainActivity;

public class MainTabOneClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainTabOneClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        if (!MainActivity.getMusicLayout(activity).isOpen()) {
            activity.setEffectOpen(1);
            MainActivity.refreshIndicator(activity);
        }
    }
}
