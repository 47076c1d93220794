/*
 * RecyclerView adapter showing the stickers of one MvStickerGroup as icons loaded with Glide. Each
 * view holder wires a StickerItemClickListener that reaches back to this adapter's group, listener
 * and context to select or download a sticker. getStickerPath maps a sticker bean to its local
 * folder under external storage, and saveSticker records a bean in the database on a background
 * executor. The listener field must be set from outside before clicks have any effect.
 */
package app.editor.timeline;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.glide.BackgroundExecutor;
import app.editor.model.StickerRes;
import app.util.AppUtils;
import com.bumptech.glide.Glide;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.io.File;

public class StickerAdapter extends RecyclerView.Adapter {

    public Context context;
    public StickerListener listener;
    public MvStickerGroup group;

    public StickerAdapter(Context context, MvStickerGroup group) {
        this.context = context;
        this.group = group;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerViewHolder stickerViewHolder = (StickerViewHolder) holder;
        // Binding is skipped when the group or its list is missing or the position is past the
        // end, leaving the holder's previous icon.
        if (group == null || group.stickers == null || group.stickers.size() <= 0 || position >= group.stickers.size()) {
            return;
        }
        StickerRes stickerResource = group.stickers.get(position);
        String str = "";
        // Bundled stickers load from the app's assets through the asset URI prefix; online ones
        // use their path as given.
        if (stickerResource.locationType == MvBaseRes.LocationType.ASSERT) {
            str = str + "file:///android_asset/";
            str += stickerResource.path;
        } else if (stickerResource.locationType == MvBaseRes.LocationType.ONLINE) {
            str = stickerResource.path;
        }
        Glide.with(stickerViewHolder.itemView.getContext()).load(str).into(stickerViewHolder.iconView);
    }

    public String getStickerPath(StickerBean bean) {
        if (bean == null || TextUtils.isEmpty(bean.getName())) {
            return null;
        }
        // The folder is a hidden directory under external storage named by package name, then
        // sticker; the result is this folder plus the bean's name.
        File stickerDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/.mediastudio/"
                + context.getPackageName()
                + "/sticker/");
        if (!stickerDir.exists() || !stickerDir.isDirectory()) {
            stickerDir.mkdirs();
        }
        // mkdirs can fail, so existence is checked again and null is returned when the folder is
        // still missing.
        if (stickerDir.exists()) {
            return stickerDir.getAbsolutePath() + File.separator + bean.getName();
        }
        return null;
    }

    public final void saveSticker(StickerBean bean) {
        BackgroundExecutor.getInstance().execute(new StickerSaveTask(this, bean));
    }

    @Override
    public int getItemCount() {
        if (group != null && group.stickers != null) {
            return group.stickers.size();
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StickerViewHolder(AppUtils.inflate(parent, R.layout.view_video_sticker_item, parent, false));
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {

        public ImageView iconView;
        // Outer adapter, reached by the click listener and the download callback
        final StickerAdapter adapter = StickerAdapter.this;

        public StickerViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.video_sticker_icon);
            itemView.setOnClickListener(new StickerItemClickListener(this, StickerAdapter.this));
        }
    }

    /**
     * Type with no methods; callers cast it to VideoStickerBar.StickerPagerAdapter to reach its
     * groupListener.
     */
    public interface StickerListener {
    }
}
