/*
 * Runnable that, when run, sets the BgView adapter's selected position to the index captured at
 * construction, so the selection can be applied later.
 */
package app.editor.timeline;

import com.bradalio.newvideo.creator.view.BgView;

public class BgViewSelectTask implements Runnable {

    public final BgView bgView;
    public final int index;

    public BgViewSelectTask(BgView bgView, int index) {
        this.bgView = bgView;
        this.index = index;
    }

    @Override
    public void run() {
        BgView.getAdapter(bgView).setSelectedPosition(index);
    }
}
