/*
 * Asks the editor's GL surface view for one redraw, reaching the activity through
 * MainLayoutRunnable, then clears the activity's render-pending flag.
 */
package app.editor;

import com.bradalio.newvideo.creator.MainActivity;

public class MainRenderRunnable implements Runnable {
    public final MainLayoutRunnable holder;

    public MainRenderRunnable(MainLayoutRunnable holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        MainActivity.getGlSurfaceView(holder.activity).requestRender();
        MainActivity.setRenderPending(holder.activity, false);
    }
}
