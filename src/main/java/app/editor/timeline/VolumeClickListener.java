/*
 * Click listener that only dismisses its VolumeView; the volume value is not read or applied here.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.VolumeView;

public class VolumeClickListener implements View.OnClickListener {

    public final VolumeView volumeView;

    public VolumeClickListener(VolumeView volumeView) {
        this.volumeView = volumeView;
    }

    @Override
    public void onClick(View v) {
        volumeView.dismiss();
    }
}
