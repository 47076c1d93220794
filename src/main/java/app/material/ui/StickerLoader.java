/*
 * Reads every sticker entity from the database and turns each one into a StickerBean with its
 * name, banner icon and unique id. A non-empty result is posted to the fragment's recycler view as
 * a StickerListUpdate; otherwise the fragment shows its empty state.
 */
package app.material.ui;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBeanMaterial;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;

import java.util.ArrayList;
import java.util.List;

public class StickerLoader implements Runnable {

    public final StickerListFragment fragment;

    public StickerLoader(StickerListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        List<StickerEntity> entities = AppDatabase.getInstance(fragment.getContext()).database.stickerDao().getAll();
        // A missing recycler view is handled like an empty result, so no update is posted when
        // there is no view to post to.
        if (entities != null && entities.size() > 0 && fragment.recyclerView != null) {
            List<StickerBean> data = new ArrayList<>();
            for (StickerEntity entity : entities) {
                StickerBean bean = new StickerBean();
                StickerBeanMaterial material = new StickerBeanMaterial();
                material.setName(entity.name);
                material.setBanner(entity.icon);
                bean.setMaterial(material);
                bean.setUniqid(entity.uid);
                data.add(bean);
            }
            fragment.recyclerView.post(new StickerListUpdate(this, data));
        } else {
            fragment.showEmpty();
        }
    }
}
