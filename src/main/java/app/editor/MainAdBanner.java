/*
 * Banner loader for the editor screen. It passes the context, container and enabled flag to
 * AdBannerLoader, and when onComplete fires it refreshes the editor's indicator through
 * MainActivity.
 */
package app.editor;

import android.content.Context;
import android.widget.FrameLayout;

import app.editor.ads.AdBannerLoader;

import com.bradalio.newvideo.creator.MainActivity;

public class MainAdBanner extends AdBannerLoader {
    public final MainActivity activity;

    public MainAdBanner(MainActivity activity, Context context, FrameLayout container, boolean enabled) {
        super(context, container, enabled);
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        MainActivity.refreshIndicator(activity);
    }
}
