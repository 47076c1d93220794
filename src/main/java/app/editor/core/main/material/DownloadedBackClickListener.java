package app.editor.core.main.material;

import android.view.View;

import com.bradalio.newvideo.creator.material.MaterialDownloadedActivity;

/** Back button of MaterialDownloadedActivity: closes it. */
public class DownloadedBackClickListener implements View.OnClickListener {
    public final MaterialDownloadedActivity activity;

    public DownloadedBackClickListener(MaterialDownloadedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
