/*
 * Sorts MvStickerGroup objects by ascending order value; equal orders compare as 0, and any other
 * object type throws ClassCastException.
 */
package app.editor.glide;

import com.bradalio.newvideo.creator.element.MvStickerGroup;

import java.util.Comparator;

/**
 * StickerGroup comparator By Order
 * 用于贴纸组件的排序
 */
public class StickerGroupComparator implements Comparator<Object> {
    public StickerGroupComparator(StickerManager owner) {}

    @Override
    public int compare(Object obj1, Object obj2) {
        MvStickerGroup sg1 = (MvStickerGroup) obj1;
        MvStickerGroup sg2 = (MvStickerGroup) obj2;

        if (sg1.order == sg2.order)
            return 0;
        return (sg1.order > sg2.order) ? 1 : -1;
    }
}
