/*
 * Timeline item with zero start, end, speed and volume whose default width is 40 dp converted to
 * pixels, or 0 without a context.
 */
package app.editor.timeline;

import android.content.Context;

import app.util.FileUtil;

public class DefaultTimelineItem extends TimeRange {

    protected DefaultTimelineItem() {
        super(0, 0, 0f, 0f);
    }

    @Override
    public int getDefaultWidth(Context context) {
        if (context != null) {
            return (int) FileUtil.dpToPx(context, 40.0F);
        } else {
            return 0;
        }
    }
}
