/*
 * Sticker grid fragment. On create, it may pass an existing sticker directory on external storage
 * to processPath. When its view is created, it requests sticker data from the API and subscribes a
 * StickerListener bound to this fragment. openDetail starts StickerDetail with the bean as the
 * "sticker_detail" extra. isDownloaded always returns false and getItemPath always returns null.
 */
package app.material.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import app.util.FileUtil;
import app.material.ui.api.ApiService;
import app.material.ui.api.ApiClient;

import com.bradalio.newvideo.creator.material.StickerDetail;
import com.bradalio.newvideo.creator.material.bean.BaseBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;

import java.io.File;

public class StickerFragment extends BaseFragment implements GridAdapter.ItemCallback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Context context = getContext();
            String ff = FileUtil.getPrefString(context, "vlog", "sticker_ff");
            // Done only once; the "sticker_ff" flag marks it as done
            if (TextUtils.isEmpty(ff) && context != null) {
                // The flag is written before the directory is checked, so the step is skipped on
                // later creates even if the directory was missing or processing threw.
                FileUtil.putPrefString(context, "vlog", "sticker_ff", "sticker_ff");
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.examplestudio/" + context.getPackageName() + "/sticker/");
                if (file.exists()) {
                    processPath(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The loaded stickers reach this fragment through StickerListener, which is given this
        // fragment.
        ApiClient.getInstance(getContext()).getRetrofit().create(ApiService.class).load().subscribe(new StickerListener(this));
    }

    public void openDetail(StickerBean stickerBean) {
        // Nothing opens when the bean is null or the fragment has no activity.
        if (stickerBean != null && getActivity() != null) {
            startActivity(new Intent(getActivity(), StickerDetail.class).putExtra("sticker_detail", stickerBean));
        }
    }

    @Override
    public boolean isDownloaded(BaseBean baseBean) {
        return false;
    }

    @Override
    public String getItemPath(BaseBean baseBean) {
        return null;
    }
}
