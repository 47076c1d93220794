// Stand-in for the banner ad loader, an ad service that is not rebuilt here: it shows no ad and
// loads nothing, so the screens that hold a banner run without one.
package app.editor.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdBannerLoader {
    /** How many more times a screen asks for the banner after the first request: none here. */
    public int retryCount = 0;
    public final FrameLayout container;

    public AdBannerLoader(Context context, FrameLayout container, boolean enabled) {
        this.container = container;
    }

    public void load() {
        load(false);
    }

    /** No ad is served, so the container stays empty and onComplete is not called. */
    public void load(boolean retry) {
    }

    /** Called once a banner has loaded. */
    public void onComplete() {
    }
}
