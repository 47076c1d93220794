/*
 * Click listener whose only action is to dismiss its ClipView; unlike ClipEditClickListener it
 * applies no clip or duration change.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.ClipView;

public class ClipPlayClickListener implements View.OnClickListener {

    public final ClipView clipView;

    public ClipPlayClickListener(ClipView clipView) {
        this.clipView = clipView;
    }

    @Override
    public void onClick(View v) {
        clipView.dismiss();
    }
}
