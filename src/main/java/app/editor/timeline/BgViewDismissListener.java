/*
 * Click listener that only calls dismiss on the BgView it holds; unlike BgViewClickListener it
 * never reports a ratio.
 */
package app.editor.timeline;

import android.view.View;

import com.bradalio.newvideo.creator.view.BgView;

public class BgViewDismissListener implements View.OnClickListener {

    public final BgView bgView;

    public BgViewDismissListener(BgView bgView) {
        this.bgView = bgView;
    }

    @Override
    public void onClick(View v) {
        bgView.dismiss();
    }
}
