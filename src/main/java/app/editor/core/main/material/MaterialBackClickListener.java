package app.editor.core.main.material;

import android.view.View;

import com.bradalio.newvideo.creator.material.MaterialActivity;

/** Back button of MaterialActivity: closes it. */
public class MaterialBackClickListener implements View.OnClickListener {
    public final MaterialActivity activity;

    public MaterialBackClickListener(MaterialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
