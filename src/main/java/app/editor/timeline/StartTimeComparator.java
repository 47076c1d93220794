package app.editor.timeline;

import com.bradalio.newvideo.creator.view.EffectLayout;

import java.util.Comparator;

/**
 * Orders TimeRange items by speed (their x on the row), lowest first, which is their time order.
 */
public class StartTimeComparator implements Comparator {

    public StartTimeComparator(EffectLayout layout) {

    }

    @Override
    public int compare(Object t1, Object t2) {
        // Equal speeds give 0, so their order depends on the sort used.
        float diff = ((TimeRange) t1).speed - ((TimeRange) t2).speed;

        if (diff < 0) {
            return -1;
        }
        if (diff > 0) {
            return 1;
        }

        return 0;
    }

}
