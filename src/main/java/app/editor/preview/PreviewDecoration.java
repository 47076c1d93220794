package app.editor.preview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Pads the timeline by half a screen at both ends, so that its start and its end can reach the
 * centre, and draws the pointer there: a line with a square cap of pointerHeight.
 */
public class PreviewDecoration extends RecyclerView.ItemDecoration {
    public final int halfWidth;
    public final int pointerHeight;
    public final Paint paint = new Paint();

    public PreviewDecoration(int halfWidth, int pointerHeight) {
        this.halfWidth = halfWidth;
        this.pointerHeight = pointerHeight;
        paint.setColor(Color.WHITE);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == 0) {
            outRect.left = halfWidth;
        }
        if (position == state.getItemCount() - 1) {
            outRect.right = halfWidth;
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        float line = Math.max(2, pointerHeight / 4f);
        canvas.drawRect(halfWidth - line / 2, 0, halfWidth + line / 2, parent.getHeight(), paint);
        canvas.drawRect(halfWidth - pointerHeight / 2f, 0, halfWidth + pointerHeight / 2f, pointerHeight, paint);
    }
}
