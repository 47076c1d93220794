/*
 * Posted to the fragment's recycler view by StickerLoader. It hides the loading view, wraps the
 * loaded items in a new ListAdapter with the fragment as its callback, and attaches that adapter.
 */
package app.material.ui;

import java.util.List;

public class StickerListUpdate implements Runnable {

    public final StickerLoader loader;
    public final List items;

    public StickerListUpdate(StickerLoader loader, List items) {
        this.loader = loader;
        this.items = items;
    }

    @Override
    public void run() {
        loader.fragment.hideLoading();
        loader.fragment.adapter = new ListAdapter(items);
        loader.fragment.adapter.callback = loader.fragment;
        loader.fragment.recyclerView.setAdapter(loader.fragment.adapter);
    }
}
