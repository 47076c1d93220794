/*
 * Builds a sticker picker panel from a pager of sticker groups, one four-column grid per page, and
 * a horizontal strip of group tabs. The pager and the strip are kept in step: a page change marks
 * its tab, and a tab tap moves the pager. A StickerManager holds the groups and reports back
 * through StickerGroupListener, which the bar answers by posting delayed tasks and by showing and
 * updating its download overlay. Picks reported to onResourceSelected go on to the outer Listener.
 * initViews runs from every constructor, so the views exist before any other method uses them.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.editor.glide.StickerManager;
import app.editor.model.StickerFrame;
import app.editor.timeline.StickerAdapter;
import app.editor.timeline.StickerBarConfirmListener;
import app.editor.timeline.StickerBarEmptyClickListener;
import app.editor.timeline.StickerBarIdleClickListener;
import app.editor.timeline.StickerBarInitTask;
import app.editor.timeline.StickerGroupAdapter;
import app.editor.timeline.StickerProgressHideTask;

import app.util.FileUtil;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoStickerBar extends FrameLayout implements ViewPager.OnPageChangeListener, StickerGroupAdapter.OnGroupSelectedListener, StickerGroupAdapter.StickerActionListener, StickerManager.StickerGroupListener {

    /**
     * Shows one page per group; a page index equals the index of its tab in groupList.
     */
    public ViewPager viewPager;
    public RecyclerView groupList;
    /**
     * Its selectedIndex marks the highlighted tab, with -1 meaning none.
     */
    public StickerGroupAdapter groupAdapter;
    public StickerPagerAdapter pagerAdapter;
    public Listener listener;
    /**
     * Created in initViews with this bar as its listener; refresh creates one only if it is null.
     */
    public StickerManager dataSource;

    /** Hears the bar: a sticker picked (its position in its group), and the bar closed. */
    public interface Listener {
        void onStickerSelected(MvBaseRes sticker, int position, StickerFrame frame);

        void onStickerBarClosed();
    }


    public VideoStickerBar(Context context) {
        super(context);
        initViews(context, this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        if (groupList != null) {
            // Scrolling the strip keeps the tab for the new page in view.
            groupList.scrollToPosition(position);
        }
        if (groupAdapter != null) {
            // -1 means no group was selected before. Both the old row and the new one are redrawn.
            if (groupAdapter.selectedIndex != -1) {
                groupAdapter.notifyItemChanged(groupAdapter.selectedIndex);
            }
            groupAdapter.selectedIndex = position;
            groupAdapter.notifyItemChanged(groupAdapter.selectedIndex);
        }
    }

    @Override
    public void onGroupSelected(int index) {
        if (viewPager != null) {
            // When the page changes, the pager calls onPageSelected, which updates the highlighted
            // tab.
            viewPager.setCurrentItem(index);
        }
    }

    @Override
    public void onResourceSelected(MvBaseRes sticker, int tab) {
        if (listener != null) {
            // The tab index is passed on as the position, and no frame is given.
            listener.onStickerSelected(sticker, tab, null);
        }
    }

    @Override
    public void onDownloadStart() {
        // The overlay covers the panel while a download runs; its click listener replaces the idle
        // one set in initViews.
        RelativeLayout group = (RelativeLayout) findViewById(R.id.sticker_progress);
        group.setVisibility(VISIBLE);
        group.setOnClickListener(new StickerBarEmptyClickListener(this));
    }

    /**
     * The bar leaves its parent before the listener is told it closed, so the listener sees it
     * already detached.
     */
    public void dismiss() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (listener != null) {
            listener.onStickerBarClosed();
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onRangeChanged(int progress, int max) {
        ProgressBar bar = (ProgressBar) findViewById(R.id.sticker_progress_bar);
        // Max is set before progress so the progress is not clamped to the old max.
        bar.setMax(max);
        bar.setProgress(progress);
    }

    public VideoStickerBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, this);
    }

    public VideoStickerBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, this);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

        // The flag is not read; the hide task is posted 500 ms later on the pager either way.
        viewPager.postDelayed(new StickerProgressHideTask(this), 500);
    }

    @Override
    public void onChanged() {
        if (viewPager != null) {
            // Each change from the data source schedules StickerBarInitTask 500 ms later; without
            // a pager nothing is scheduled.
            viewPager.postDelayed(new StickerBarInitTask(this), 500);
        }
    }

    public final void initViews(Context context, ViewGroup parent) {
        // The data source is created before any view, with this bar as its listener.
        dataSource = new StickerManager(context, this);
        // Inflating with attach set to true adds the layout to this bar, so findViewById on the
        // bar finds its views below.
        View newView = LayoutInflater.from(context).inflate(R.layout.view_video_sticker, parent, true);
        viewPager = (ViewPager) newView.findViewById(R.id.stickers_container);
        viewPager.addOnPageChangeListener(this);
        pagerAdapter = new StickerPagerAdapter(dataSource);
        pagerAdapter.groupListener = this;
        viewPager.setAdapter(pagerAdapter);
        groupList = (RecyclerView) newView.findViewById(R.id.video_sticker_group);
        groupList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        groupAdapter = new StickerGroupAdapter(context, dataSource);
        groupAdapter.listener = this;
        groupList.setAdapter(groupAdapter);
        newView.findViewById(R.id.sticker_drop_down_btn).setOnClickListener(new StickerBarConfirmListener(this));

        // Until a download starts, taps on the progress overlay go to the idle listener.
        RelativeLayout group = (RelativeLayout) findViewById(R.id.sticker_progress);
        group.setOnClickListener(new StickerBarIdleClickListener(this));

        try {
            Context context1 = getContext();
            // On first run, old downloaded stickers are removed once.
            if (TextUtils.isEmpty(FileUtil.getPrefString(context1, "vlog", "sticker_ff")) &&
                    (context1 != null)) {
                FileUtil.putPrefString(context1, "vlog", "sticker_ff", "sticker_ff");
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.examplestudio/"
                        + context1.getPackageName() + "/sticker/");
                if (file.exists()) {
                    FileUtil.deleteFile(file.getAbsolutePath());
                }
            }
        } catch (Exception e) {
            // Any failure in the cleanup is printed and ignored, so building the panel still
            // completes.
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the pager adapter from the current groups and restores the page, clamped to the
     * group count: page 5 with 3 groups goes to page 2, and a negative page goes to 0.
     */
    public void refresh(Context context) {
        if (viewPager != null) {
            int currentPagerIndex = viewPager.getCurrentItem();
            if (dataSource == null) dataSource = new StickerManager(context, this);
            pagerAdapter = new StickerPagerAdapter(dataSource);
            pagerAdapter.groupListener = this;
            viewPager.setAdapter(pagerAdapter);
            if (currentPagerIndex < 0) currentPagerIndex = 0;
            viewPager.setCurrentItem(currentPagerIndex >= dataSource.groups.size() ? dataSource.groups.size() - 1 : currentPagerIndex);
            if (groupAdapter != null) {
                List<MvStickerGroup> groups = null;
                if (dataSource != null) {
                    groups = dataSource.groups;
                }
                if (groupAdapter != null && groups != null && groupAdapter.groups != null) {
                    // The tab adapter's list is refilled in place from the data source, then
                    // redrawn.
                    groupAdapter.groups.clear();
                    groupAdapter.groups.addAll(groups);
                }
                if (groupAdapter != null) {
                    groupAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Turns each group into a page: a RecyclerView grid whose sticker adapter gets this pager
     * adapter as its listener.
     */
    public static class StickerPagerAdapter extends PagerAdapter implements StickerAdapter.StickerListener {

        /**
         * Filled once at construction, so later changes to the data source's list show only after
         * refresh builds a new adapter.
         */
        public List<MvStickerGroup> stickerGroups = new ArrayList<>();
        public StickerGroupAdapter.StickerActionListener groupListener;


        public StickerPagerAdapter(StickerManager dataSource) {
            if (dataSource != null && dataSource.groups != null) {
                stickerGroups.addAll(dataSource.groups);
            }
        }

        @Override
        public int getCount() {
            return stickerGroups.size();
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(recyclerView);
            recyclerView.setLayoutManager(new GridLayoutManager(container.getContext(), 4));
            // A position beyond the groups still gets an empty grid page, so the pager always has
            // a view to show.
            if (stickerGroups.size() > 0 && position < stickerGroups.size()) {
                MvStickerGroup group = stickerGroups.get(position);
                StickerAdapter adapter = new StickerAdapter(container.getContext(), group);
                adapter.listener = this;
                recyclerView.setAdapter(adapter);
            }
            // The page view itself is the key, which isViewFromObject checks by identity and
            // destroyItem removes.
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
