package app.editor;

import android.opengl.GLSurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.view.EffectLayout;

/**
 * Lays the editor out after a change: each track row takes the height of its state (open or
 * closed), then the preview surface and the sticker canvas over it take the largest size of the
 * aspect ratio that fits in gl_parent above the bottom block as it will be. A render follows.
 */
public class MainLayoutRunnable implements Runnable {
    public final MainActivity activity;

    public MainLayoutRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewGroup glParent = MainActivity.getGlParent(activity);
        GLSurfaceView surface = MainActivity.getGlSurfaceView(activity);
        ConstraintLayout bottom = MainActivity.getBottomContainer(activity);
        fitRow(MainActivity.getEffectLayout(activity));
        fitRow(MainActivity.getMusicLayout(activity));
        fitRow(MainActivity.getTextLayout(activity));
        fitRow(MainActivity.getStickerLayout(activity));
        if (glParent == null || surface == null || bottom == null) {
            return;
        }
        // The bottom block is measured with its new content; the preview gets what is left
        // between gl_parent's top and the block.
        View root = (View) bottom.getParent();
        bottom.measure(View.MeasureSpec.makeMeasureSpec(bottom.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A measure is followed by a layout: a timeline list measured alone would keep the anchor of
        // that measure and jump back to it at its next layout, away from the player's position.
        bottom.layout(bottom.getLeft(), bottom.getTop(), bottom.getRight(), bottom.getBottom());
        int width = glParent.getWidth();
        int height = root.getHeight() - bottom.getMeasuredHeight() - glParent.getTop();
        float ratio = MainActivity.getAspectRatio(activity);
        if (width <= 0 || height <= 0 || ratio <= 0) {
            return;
        }
        int w = width;
        int h = (int) (width / ratio);
        if (h > height) {
            h = height;
            w = (int) (height * ratio);
        }
        setSize(surface, w, h);
        setSize(activity.findViewById(R.id.sticker_canvas), w, h);
        MainActivity.setRenderPending(activity, true);
        surface.post(new MainRenderRunnable(this));
    }

    public void fitRow(EffectLayout<?> row) {
        if (row != null && row.getLayoutParams() != null) {
            int height = (int) row.getLayoutHeight(activity);
            if (row.getLayoutParams().height != height) {
                row.getLayoutParams().height = height;
                row.requestLayout();
            }
        }
    }

    public static void setSize(View view, int width, int height) {
        if (view != null && (view.getLayoutParams().width != width || view.getLayoutParams().height != height)) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.gravity = android.view.Gravity.CENTER;
            view.setLayoutParams(params);
        }
    }
}
