/*
 * Takes the sticker listing and gathers the conf lists of all groups into one list on the calling
 * thread. On the main handler it then either hides the fragment's controls when that list is
 * empty, or puts a two-column GridAdapter, whose callback is the fragment, into the fragment's
 * list and shows the controls. An error also hides the controls; onSubscribe and onComplete do
 * nothing.
 */
package app.material.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import app.editor.glide.BackgroundExecutor;

import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerGroupBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerResponse;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives the sticker listing for StickerFragment: the packs of every group go to a GridAdapter
 * on the main thread; an error or no pack shows the empty panel.
 */
public class StickerListener implements Observer<StickerResponse> {

    public final StickerFragment fragment;

    public StickerListener(StickerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(StickerResponse response) {
        // Groups with a null conf, or a response with null data, add nothing, so a listing without
        // stickers ends in the empty case.
        final List<StickerBean> stickers = new ArrayList<>();
        if (response.getData() != null) {
            for (StickerGroupBean group : response.getData()) {
                if (group.getConf() != null) {
                    stickers.addAll(group.getConf());
                }
            }
        }
        // The fragment's views may only be changed on the main thread, so the result is posted
        // there.
        BackgroundExecutor.MainHandlerHolder.getInstance().handler.post(() -> {
            if (stickers.isEmpty()) {
                fragment.hideControls();
                return;
            }
            GridAdapter adapter = new GridAdapter(stickers);
            // Taps on a sticker reach the fragment through this callback.
            adapter.callback = fragment;
            fragment.recyclerView.setLayoutManager(new GridLayoutManager(fragment.recyclerView.getContext(), 2));
            fragment.recyclerView.setAdapter(adapter);
            fragment.showControls();
        });
    }

    @Override
    public void onError(Throwable e) {
        fragment.hideControls();
    }

    @Override
    public void onComplete() {
    }
}
