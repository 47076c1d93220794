package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.BgView;

/**
 * Confirms the pending selection in the background picker and closes it.
 */
public class BgViewClickListener implements View.OnClickListener {

    public final BgView bgView;

    public BgViewClickListener(BgView bgView) {
        this.bgView = bgView;
    }

    @Override
    public void onClick(View v) {
        // The listener is told only about a real choice; -1 is the preset "Original".
        if (BgView.getListener(bgView) != null && BgView.getAdapter(bgView).selected >= 0) {
            BgView.getListener(bgView).onRatioSelected(BgView.getSelectedValue(bgView));
        }
        // The picker closes whether or not a value was passed on.
        bgView.dismiss();
    }
}
