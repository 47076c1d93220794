/*
 * Tab click that calls setEffectOpen(3) and refreshes the indicator, unless the sticker layout
 * already reports open, in which case the click does nothing.
 */
package app.editor;

import android.view.View;

import com.bradalio.newvideo.creator.MainActivity;

public class MainTabThreeClickListener implements View.OnClickListener {
    public final MainActivity activity;

    public MainTabThreeClickListener(MainActivity mainActivity) {
        activity = mainActivity;
    }

    @Override
    public void onClick(View v) {
        if (!MainActivity.getStickerLayout(activity).isOpen()) {
            activity.setEffectOpen(3);
            MainActivity.refreshIndicator(activity);
        }
    }
}
