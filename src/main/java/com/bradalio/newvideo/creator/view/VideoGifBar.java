/*
 * Shows a panel for picking GIFs: a ViewPager with one four-column grid per GIF group, and a
 * horizontal tab strip of the same groups. Both adapters take their groups from one
 * GifGroupLoader, and the bar registers itself as that loader's listener. Page swipes and tab taps
 * update each other through onPageSelected and onIndexSelected. A GIF picked in a page is passed
 * to the outer Listener as a path and name. refresh rebuilds the pager adapter because it copies
 * the group list when it is built.
 */
package com.bradalio.newvideo.creator.view;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.util.FileUtil;
import app.editor.model.GifFrame;
import app.editor.glide.GifGroupLoader;
import app.editor.timeline.GifBarInitTask;
import app.editor.timeline.GifBarPlayListener;
import app.editor.timeline.GifGroupAdapter;
import app.editor.timeline.GifItemAdapter;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 视频中的gif界面
 **/
public class VideoGifBar extends FrameLayout implements ViewPager.OnPageChangeListener, GifGroupAdapter.OnIndexSelectListener, GifGroupAdapter.OnGifSelectedListener, GifGroupLoader.GifGroupListener {
    /**
     * Shared group source: the pager adapter copies its groups list when built, and refresh
     * refills the tab adapter's list from it, so pages and tabs keep the same order.
     */
    public GifGroupLoader gifGroups;
    public GifGroupAdapter groupAdapter;
    public ViewPager pager;
    public GifPagerAdapter adapter;
    public RecyclerView groupList;
    public Listener listener;

    /**
     * Every constructor runs initView, so the child views and adapters exist as soon as the bar is
     * built.
     */
    public VideoGifBar(Context context) {
        super(context);
        initView(context, this);
    }

    public VideoGifBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, this);
    }

    public VideoGifBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, this);
    }

    @Override
    public void onReady() {
        // The null check covers a callback that comes before pager is set, since initView creates
        // the loader before it looks up the pager; the init task then runs on the pager 500 ms
        // later.
        if (pager != null)
            pager.postDelayed(new GifBarInitTask(this), 500);
    }

    public final void initView(Context context, ViewGroup parent) {
        gifGroups = new GifGroupLoader(context, this);
        // With attachToRoot true, inflate returns the parent passed in, so rootView is the bar
        // itself and the lookups below search its new children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_video_gif, parent, true/*attachToRoot*/);
        pager = rootView.findViewById(R.id.gifs_container);
        pager.addOnPageChangeListener(this);
        adapter = new GifPagerAdapter(gifGroups);
        pager.setAdapter(adapter);
        adapter.listener = this;
        groupList = rootView.findViewById(R.id.video_gif_group);
        groupList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The tab adapter is built from the same loader as the pager adapter, so tab index N and
        // page N name the same group.
        groupAdapter = new GifGroupAdapter(context, gifGroups);
        groupAdapter.selectListener = this;
        groupList.setAdapter(groupAdapter);

        View dropBtn = rootView.findViewById(R.id.gif_drop_down_btn);
        dropBtn.setOnClickListener(new GifBarPlayListener(this));

        // 首次使用时清除旧的gif缓存目录
        try {
            Context cxt = this.getContext();
            // The flag is written before the old directory is deleted, so the cleanup runs at most
            // once per install even if deletion fails; any exception is printed and ignored so the
            // bar still sets up.
            if (TextUtils.isEmpty(FileUtil.getPrefString(cxt, "vlog", "gif_ff")) && cxt != null) {
                FileUtil.putPrefString(cxt, "vlog", "gif_ff", "gif_ff");
                File oldGifDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.picsjoin/" + cxt.getPackageName() + "/gif/");
                if (oldGifDir.exists()) {
                    FileUtil.deleteFile(oldGifDir.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void refresh(Context context) {
        if (pager != null) {
            // The page is read before the adapter is replaced, and restored after the new adapter
            // is set.
            int currentItem = pager.getCurrentItem();
            if (gifGroups == null) {
                gifGroups = new GifGroupLoader(context, this);
            }
            // A new adapter is needed to pick up loader changes, because GifPagerAdapter copies
            // the groups list in its constructor.
            adapter = new GifPagerAdapter(gifGroups);
            pager.setAdapter(adapter);
            adapter.listener = this;
            if (currentItem < 0) {
                currentItem = 0;
            }
            // Keeps the saved page within the group count: with 3 groups and a saved page of 5,
            // index becomes 2.
            int index = currentItem >= gifGroups.groups.size() ? gifGroups.groups.size() - 1 : currentItem;
            pager.setCurrentItem(index);
            if (groupAdapter != null) {
                List<GIFGroupBean> groups = groupAdapter.groups;
                if (groups != null && gifGroups != null && gifGroups.groups != null) {
                    // The tab adapter's own list object is cleared and refilled rather than
                    // replaced, then the whole strip is redrawn.
                    groups.clear();
                    groupAdapter.groups.addAll(gifGroups.groups);
                }
                groupAdapter.notifyDataSetChanged();
            }
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        // The bar takes itself out of its parent before telling the listener, so the callback sees
        // it already detached.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onGifBarClosed();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Scrolls the tab strip so that the tab of the new page is on screen.
        if (groupList != null) {
            groupList.scrollToPosition(position);
        }
        if (groupAdapter != null) {
            // The old tab is redrawn so it loses its highlight, then the new one is redrawn; -1
            // means no tab is selected yet, so nothing is redrawn for it.
            if (groupAdapter.selectedIndex != -1) {
                groupAdapter.notifyItemChanged(groupAdapter.selectedIndex);
            }
            groupAdapter.selectedIndex = position;
            groupAdapter.notifyItemChanged(groupAdapter.selectedIndex);
        }
    }

    @Override
    public void onGifSelected(String url, String name) {
        if (listener != null) {
            // This bar has no frame to pass, so the third argument is always null here.
            listener.onGifSelected(url, name, null);
        }
    }

    @Override
    public void onIndexSelected(int index) {
        if (pager != null) {
            // A tab tap moves the pager, and ViewPager then calls onPageSelected when the page
            // actually changes, which moves the tab highlight.
            pager.setCurrentItem(index);
        }
    }

    /**
     * Pager adapter that holds a copy of the groups and builds a fresh grid view for each page;
     * each page's item adapter reports back to this adapter.
     */
    public static class GifPagerAdapter extends PagerAdapter implements GifItemAdapter.GifActionListener {

        public List<GIFGroupBean> groups = new ArrayList<>();
        public GifGroupAdapter.OnGifSelectedListener listener;

        public GifPagerAdapter(GifGroupLoader gifGroups) {
            if (gifGroups != null && gifGroups.groups != null) {
                groups.addAll(gifGroups.groups);
            }
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new RecyclerView with a four-column grid that fills the container,
            // added before it is returned.
            RecyclerView list = new RecyclerView(container.getContext());
            list.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(list);
            list.setLayoutManager(new GridLayoutManager(container.getContext(), 4));

            // A position outside the copied list leaves that page's grid with no adapter, so it
            // shows empty rather than throwing.
            if (groups.size() > 0) {
                if (position < groups.size()) {
                    GIFGroupBean group = groups.get(position);
                    GifItemAdapter adapter = new GifItemAdapter(container.getContext(), group);
                    adapter.listener = this;
                    list.setAdapter(adapter);
                }
            }
            // The view itself is the page key, which is why isViewFromObject compares by identity
            // and destroyItem removes that object.
            return list;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }
    }

    /** Hears the bar: a GIF picked (its path and group name), and the bar closed. */
    public interface Listener {
        /**
         * gifId receives the group name given by the picking code, and frame may be null.
         */
        void onGifSelected(String path, String gifId, GifFrame frame);

        void onGifBarClosed();
    }
}
