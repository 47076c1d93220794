package app.editor.core.main.material;

import android.content.Intent;
import android.view.View;

import com.bradalio.newvideo.creator.material.MaterialActivity;
import com.bradalio.newvideo.creator.material.MaterialDownloadedActivity;

/** The store's setting button: opens the downloaded materials. */
public class SettingClickListener implements View.OnClickListener {
    public final MaterialActivity activity;

    public SettingClickListener(MaterialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, MaterialDownloadedActivity.class));
    }
}
