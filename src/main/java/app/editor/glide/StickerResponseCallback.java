/*
 * Receives the Retrofit reply for the sticker listing and always ends by calling saveStickers, so
 * the database merge and the listener notification happen whether the request succeeds or fails. A
 * successful reply contributes only the conf list of its first data entry; a failure logs the
 * message and passes null.
 */
package app.editor.glide;

import android.content.Context;

import app.util.FileUtil;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerGroupBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerResponse;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 *
 *    接口访问之后的回调
 *
 */
public class StickerResponseCallback implements Callback<StickerResponse> {

    public final Context context;

    public final StickerManager owner;

    public StickerResponseCallback(StickerManager owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onResponse(Call<StickerResponse> call, Response<StickerResponse> response) {
        // Without a usable listing the downloaded groups are still merged and the listener told.
        List stickers = null;
        StickerResponse stickerResponse = response != null ? response.body() : null;
        // Only data[0] is read; any further entries are ignored.
        if (stickerResponse != null && stickerResponse.getData() != null && stickerResponse.getData().size() > 0) {
            StickerGroupBean sticker = stickerResponse.getData().get(0);
            if (sticker != null && sticker.getConf() != null) {
                stickers = sticker.getConf();
                // Sorts the response's own list in place by the beans' natural ordering;
                // StickerCleanTask later removes matched entries from this same list.
                Collections.sort(stickers);
            }
        }
        owner.saveStickers(context, stickers);
    }

    @Override
    public void onFailure(Call<StickerResponse> call, Throwable t) {
        if (t != null) {
            FileUtil.log("error",t.getMessage());
        }
        // 清理Down的Material
        owner.saveStickers(context,null);
    }
};
