/*
 * Shows music groups as tabs over a ViewPager, with one RecyclerView per group, and previews
 * tracks through a single shared MediaPlayer. Groups are loaded in onViewCreated, either by a
 * background LoadMusicGroupsTask or directly through the Retrofit ApiService. populateTabs then
 * builds the tabs and pager adapter using the views from onCreateView. playingPath and
 * playingHolder tie the player to the row whose save path matches, so rebinding that row restores
 * its play controls; stopPlayback and releasePlayer clear both. Playback stops on page change, on
 * refresh and in onStop, and the static helpers give the listener and task classes one entry point
 * to this state.
 */
package app.material.ui;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import androidx.viewpager.widget.PagerAdapter;

import app.util.AppUtils;
import app.util.FileUtil;
import app.editor.event.MessageEvent;
import app.editor.glide.BackgroundExecutor;
import app.editor.glide.download.DownloadCallback;
import app.editor.glide.download.DownloadManager;
import app.material.ui.api.ApiClient;
import app.material.ui.api.ApiService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.google.android.material.tabs.TabLayout;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicGroupBean;
import com.bradalio.newvideo.creator.view.CircleImageView;
import com.bradalio.newvideo.creator.view.CircularProgressView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class MusicFragment extends BaseFragment<MusicBean> implements ViewPager.OnPageChangeListener, PlaybackCallback {
    public ViewPager pager;
    public TabLayout tabLayout;
    public View noneView;

    public List<MusicGroupBean> groups = new ArrayList<>();
    /**
     * One player serves the whole fragment and is null when nothing is loaded. play replaces it
     * and releasePlayer sets it back to null.
     */
    public MediaPlayer player;
    /**
     * The row showing the play button and seek bar for the loaded track. stopPlayback resets it,
     * and onBindViewHolder reassigns it when a rebound row matches playingPath.
     */
    public MusicAdapter.MusicViewHolder playingHolder;
    /**
     * Set before the player is prepared, so a row rebound during preparation already shows its
     * controls.
     */
    public String playingPath;

    /**
     * Bound to the looper of the thread that constructs the fragment. resumePlayer posts
     * progressRunnable on it, and pausePlayer and releasePlayer remove it.
     */
    public Handler handler = new Handler();
    public Runnable progressRunnable = new ProgressUpdateRunnable(this);

    // Static accessors used by the helper classes of this fragment.
    public static ViewPager getPager(MusicFragment fragment) {
        return fragment.pager;
    }

    public static TabLayout getTabLayout(MusicFragment fragment) {
        return fragment.tabLayout;
    }

    public static String getPlayingPath(MusicFragment fragment) {
        return fragment.playingPath;
    }

    public static void releasePlayerOf(MusicFragment fragment) {
        fragment.releasePlayer();
    }

    public static void pausePlayer(MusicFragment fragment) {
        // Pausing also removes the pending progress runnable, so progress posts stop along with
        // the sound.
        MediaPlayer player = fragment.player;
        if (player != null) {
            player.pause();
        }
        fragment.handler.removeCallbacks(fragment.progressRunnable);
    }

    public static View getNoneView(MusicFragment fragment) {
        return fragment.noneView;
    }

    public static MediaPlayer getPlayer(MusicFragment fragment) {
        return fragment.player;
    }

    public static MusicAdapter.MusicViewHolder getPlayingHolder(MusicFragment fragment) {
        return fragment.playingHolder;
    }

    public static Runnable getProgressRunnable(MusicFragment fragment) {
        return fragment.progressRunnable;
    }

    public static Handler getHandler(MusicFragment fragment) {
        return fragment.handler;
    }

    public static List getGroups(MusicFragment fragment) {
        return fragment.groups;
    }

    public static void loadMusicGroupsOf(MusicFragment fragment) {
        fragment.loadMusicGroups();
    }

    public static void startPlaying(MusicFragment fragment, String path) {
        fragment.play(path);
    }

    public static void reportGroupSelectedFor(MusicFragment fragment, int groupId) {
        fragment.reportGroupSelected(groupId);
    }

    /**
     * Returns the holder so a caller can assign it and use it in one expression.
     */
    public static MusicAdapter.MusicViewHolder setPlayingHolder(MusicFragment fragment, MusicAdapter.MusicViewHolder holder) {
        fragment.playingHolder = holder;
        return holder;
    }

    public static void populateTabsOf(MusicFragment fragment, List list) {
        fragment.populateTabs(list);
    }

    public static void resumePlayer(MusicFragment fragment) {
        MediaPlayer player = fragment.player;
        if (player != null) {
            player.start();
        }
        // The runnable is posted even when no player exists.
        fragment.handler.post(fragment.progressRunnable);
    }

    public final void loadMusicGroups() {
        // The request runs asynchronously, and MusicGroupsCallback receives the reply.
        ApiClient.getInstance(getContext()).getRetrofit().create(ApiService.class).getMusicGroups().enqueue(new MusicGroupsCallback(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen releases the player, so a preview does not keep playing after the
        // fragment stops.
        stopPlayback();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        try {
            Context context=getContext();
            // Same one-time pass as the gif screen: the flag is saved before processPath, so a
            // failing folder scan is not repeated.
            String music_ff=FileUtil.getPrefString(context,"vlog","music_ff");
            if (TextUtils.isEmpty(music_ff)) {
                if (context != null) {
                    FileUtil.putPrefString(context,"vlog","music_ff","music_ff");
                    // Same one-time folder scan as the gif screen, but over the song folder.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.picsjoin/" + context.getPackageName() + "/song/");
                    if (file.exists()) {
                        processPath(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pager, tabLayout and noneView are only assigned in onCreateView, so each is
     * checked. The work is posted to the view rather than done inline.
     */
    @Override
    public void showControls() {
        if (pager != null) {
            pager.post(new ShowPager(this));
        }
        if (tabLayout != null) {
            tabLayout.post(new ShowTabs(this));
        }
        if (noneView != null) {
            noneView.post(new HideNoneView(this));
        }
    }

    @Override
    public void hideControls() {
        if (pager != null) {
            pager.post(new HidePager(this));
        }
        if (tabLayout != null) {
            tabLayout.post(new HideTabs(this));
        }
        if (noneView != null) {
            noneView.post(new ShowNoneView(this));
        }
    }

    public final void stopPlayback() {
        try {
            if (playingHolder != null) {
                // The row controls are hidden before the holder reference is dropped. A failure
                // here is only logged and does not skip releasePlayer below.
                playingHolder.progressBar.setVisibility(View.GONE);
                playingHolder.playButton.setVisibility(View.GONE);
                playingHolder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        releasePlayer();
    }

    public final void releasePlayer() {
        if (player != null) {
            // The player is paused and the runnable removed before release, so no queued progress
            // post runs against a released player.
            player.pause();
        }
        handler.removeCallbacks(progressRunnable);
        if (player != null) {
            player.release();
        }
        player = null;
        // Clearing the path means no rebound row matches it, so play controls stay hidden until
        // the next play call.
        playingPath = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent event) {
        // Only type 33 is handled. Only pages that are currently children of the pager, meaning
        // instantiated pages, get their adapters refreshed; later pages get fresh adapters in
        // instantiateItem.
        if (event != null && 33 == event.type) {
            if (pager != null) {
                int len = pager.getChildCount();
                for (int i = 0; i < len; ++i) {
                    View item = pager.getChildAt(i);
                    if (item instanceof RecyclerView) {
                        RecyclerView current = (RecyclerView) item;

                        if (current.getAdapter() != null) {
                            current.getAdapter().notifyDataSetChanged();
                        }
                    }
                }
            }
        }
    }

    public final void play(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        if (player != null) {
            // Only one player exists at a time: the previous one is released before the new one is
            // created.
            player.release();
        }
        try {
            playingPath = path;
            player = new MediaPlayer();
            player.setDataSource(path);
            // Looping keeps the preview repeating. prepareAsync returns at once, and
            // PlayerPreparedListener is invoked once the source is ready.
            player.setLooping(true);
            player.setOnPreparedListener(new PlayerPreparedListener(this));
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A track that cannot be opened leaves no player and no row playing.
            player.release();
            player = null;
            playingPath = null;
        }
    }

    public final void reportGroupSelected(int groupId) {
        try {
            Context context = getContext();
            if (context != null && groups != null) {
                for (MusicGroupBean groupBean : groups) {
                    // Only the first group with a matching id is logged. No match, or a null
                    // context, logs nothing.
                    if (groupBean.getId() == groupId) {
                        FileUtil.logEvent(context, "MainFunc", "MUSIC", groupBean.getName());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isDownloaded(final MusicBean musicBean) {
        // A local bean is always treated as downloaded, without checking for a file.
        if (musicBean != null && musicBean.isLocal()) {
            return true;
        }
        final String savePath = this.getSavePath(musicBean);
        return !TextUtils.isEmpty(savePath)
                &&
                AppUtils.fileExists(savePath);
    }

    @Override
    public String getSavePath(final MusicBean musicBean) {
        if (musicBean != null && musicBean.isLocal()) {
            // For a local bean the stored URL value itself serves as its path, and callers such as
            // the apply listener use it directly.
            return musicBean.getMusicNetUrl();
        }
        Context context = getContext();
        if (context != null && musicBean != null && !TextUtils.isEmpty(musicBean.getName())) {
            // Built like the gif path but under the song folder. For a name of a.mp3 the path ends
            // in /.mediastudio/<package>/song/a.mp3, and a name that resolves outside the folder
            // gives null.
            File cacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mediastudio/" + context.getPackageName() + "/song/");
            if (!cacheDir.exists() || !cacheDir.isDirectory()) {
                cacheDir.mkdirs();
            }
            if (cacheDir.exists()) {
                String path = cacheDir.getAbsolutePath() + File.separator + musicBean.getName();
                if (!isInsideDir(cacheDir, new File(path))) {
                    return null;
                }
                return path;
            }
            return null;
        }
        return null;
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // The trailing separator makes the prefix test accept only real children of the
            // folder; any IOException counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Swiping to another group stops the preview. This also runs when populateTabs moves the
        // pager to the second page.
        stopPlayback();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void refresh() {
        // Only playback is stopped here; no data is reloaded.
        stopPlayback();
    }

    /**
     * Adapter for one group's tracks. musics stays null for a null group, which getItemCount
     * reports as zero rows.
     */
    class MusicAdapter extends RecyclerView.Adapter {
        final MusicFragment fragment = MusicFragment.this;
        public List<MusicBean> musics;
        public int selectedIndex = -1;

        public MusicAdapter(MusicGroupBean group) {
            if (group != null) {
                this.musics = group.getConf();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(AppUtils.inflate(parent, R.layout.adapter_lib_music_item, parent, false));
        }


        class MusicViewHolder extends RecyclerView.ViewHolder {
            final MusicAdapter adapter = MusicAdapter.this;

            public CircleImageView cover;
            public TextView titleView;
            public TextView infoView;
            public TextView applyText;
            public View selectedMark;
            public CircularProgressView progressView;
            public View playButton;
            public SeekBar progressBar;

            /**
             * Each holder owns its own callback, so onBindViewHolder can attach that row to a
             * running download through addCallback.
             */
            public DownloadCallback downloadListener = new HolderDownloadCallback(this);

            public MusicViewHolder(View itemView) {
                super(itemView);

                cover = itemView.findViewById(R.id.m_item_pan);
                titleView = itemView.findViewById(R.id.mtv_title);
                infoView = itemView.findViewById(R.id.mtv_info);
                applyText = itemView.findViewById(R.id.ma_txt_apply);
                selectedMark = itemView.findViewById(R.id.ma_item_s_i);
                progressView = itemView.findViewById(R.id.ma_item_progress);
                playButton = itemView.findViewById(R.id.ma_music_play);
                progressBar = itemView.findViewById(R.id.ma_music_progress);

                // A row's click listeners read the holder's current adapter position when clicked,
                // not the position at creation.
                itemView.setOnClickListener(new MusicRowClickListener(this, MusicAdapter.this, itemView));

                playButton.setOnClickListener(new PlayButtonClickListener(this, MusicAdapter.this));
                progressBar.setOnSeekBarChangeListener(new SeekBarListener(this, MusicAdapter.this));
                applyText.setOnClickListener(new MusicApplyClickListener(this, MusicAdapter.this));
            }

            public static int downloadAt(MusicViewHolder holder) {
                int pos = holder.getAdapterPosition();
                // Captures the position at call time, which is -1 for an unbound row, and runs
                // DownloadTask on the background executor. The same position is returned.
                BackgroundExecutor.getInstance().execute(new DownloadTask(holder, pos));
                return pos;
            }
        }

        @Override
        public int getItemCount() {
            return this.musics != null ? this.musics.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            MusicBean music = musics.get(position);

            if (music != null) {
                final RequestOptions options =
                        new RequestOptions()
                                .placeholder(R.mipmap.icon_auido_i_s_1)
                                .error(R.mipmap.icon_auido_i_s_1);

                Context context = musicViewHolder.itemView.getContext();

                if (context instanceof Activity) {
                    // Glide rejects a destroyed activity, so binding stops before any view in the
                    // row is filled.
                    if (((Activity) context).isDestroyed()) {
                        return;
                    }
                }

                Glide.with(musicViewHolder.itemView.getContext())
                        .load(music.getIconFileName())
                        .apply(options)
                        .into(musicViewHolder.cover);
                musicViewHolder.titleView.setText(music.getName());
                // The material time is in seconds and formatTime gets milliseconds: 95 becomes
                // 95000.
                musicViewHolder.infoView.setText(FileUtil.formatTime((long) (music.getMaterial().getTime() * 1000)));
                String localPath = getSavePath(music);

                // There are three states. While the URL is downloading, the progress view shows
                // and this holder's callback is added for the save path, whether or not the file
                // exists. Otherwise a downloaded track shows the apply text and a missing one
                // shows selectedMark.
                if (isDownloaded(music)) {
                    if (DownloadManager.getInstance().isDownloading(music.getMusicNetUrl())) {
                        musicViewHolder.progressView.setVisibility(View.VISIBLE);
                        musicViewHolder.applyText.setVisibility(View.GONE);
                        musicViewHolder.selectedMark.setVisibility(View.GONE);
                        DownloadManager.getInstance().addCallback(musicViewHolder.downloadListener, localPath);
                    } else {
                        musicViewHolder.progressView.setVisibility(View.GONE);
                        musicViewHolder.applyText.setVisibility(View.VISIBLE);
                        musicViewHolder.selectedMark.setVisibility(View.GONE);
                    }
                } else {
                    if (DownloadManager.getInstance().isDownloading(music.getMusicNetUrl())) {
                        musicViewHolder.progressView.setVisibility(View.VISIBLE);
                        musicViewHolder.applyText.setVisibility(View.GONE);
                        musicViewHolder.selectedMark.setVisibility(View.GONE);
                        DownloadManager.getInstance().addCallback(musicViewHolder.downloadListener, localPath);
                    } else {
                        musicViewHolder.progressView.setVisibility(View.GONE);
                        musicViewHolder.applyText.setVisibility(View.GONE);
                        musicViewHolder.selectedMark.setVisibility(View.VISIBLE);
                    }
                }

                // Rebinding the loaded track's row makes it the playing holder again. The play
                // button's selected state mirrors isPlaying only when a player exists.
                if (!TextUtils.isEmpty(localPath) && localPath.equals(playingPath)) {
                    playingHolder = musicViewHolder;
                    musicViewHolder.playButton.setVisibility(View.VISIBLE);
                    musicViewHolder.progressBar.setVisibility(View.VISIBLE);
                    if (player != null) {
                        musicViewHolder.playButton.setSelected(player.isPlaying());
                    }
                } else {
                    musicViewHolder.playButton.setVisibility(View.GONE);
                    musicViewHolder.progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    class MusicPagerAdapter extends PagerAdapter {
        public List<MusicGroupBean> musicGroups;

        public MusicPagerAdapter(List<MusicGroupBean> groups) {
            this.musicGroups = groups;
        }

        @Override
        public int getCount() {
            return this.musicGroups != null ? this.musicGroups.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a fresh RecyclerView and adapter. Returning the view itself is why
            // isViewFromObject compares by identity.
            RecyclerView musicList = new RecyclerView(container.getContext());
            musicList.setLayoutManager(new LinearLayoutManager(container.getContext(), RecyclerView.VERTICAL, false));
            // Each page gets a new adapter built from its group, so page contents come from
            // musicGroups at instantiation time.
            MusicAdapter adapter = new MusicAdapter(this.musicGroups.get(position));
            musicList.setAdapter(adapter);
            container.addView(musicList, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return musicList;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                if (object instanceof View) {
                    // Removes the page view that instantiateItem added; any exception is only
                    // logged.
                    container.removeView((View) object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public final void populateTabs(List<MusicGroupBean> groups) {
        // Needs a non-empty list and the views from onCreateView; otherwise nothing is built.
        if (groups == null || groups.size() <= 0 || pager == null || tabLayout == null) {
            return;
        }

        // The two listeners keep pager and tabs in step in both directions: paging moves the tab
        // indicator, and selecting a tab moves the pager.
        TabLayout.TabLayoutOnPageChangeListener pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        pager.addOnPageChangeListener(pageChangeListener);
        TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(pager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        for (MusicGroupBean group : groups) {

            TabLayout.Tab tab = tabLayout.newTab();

            View view = LayoutInflater.from(tabLayout.getContext())
                    .inflate(R.layout.layout_music_tab, null);

            ImageView icon = view.findViewById(R.id.music_g_icon);
            TextView name = view.findViewById(R.id.music_g_name);

            Context context = getContext();

            if (context instanceof Activity) {
                // If the activity is destroyed partway through the loop, the method returns here,
                // leaving the tabs added so far and no pager adapter.
                if (((Activity) context).isDestroyed()) {
                    return;
                }
            }

            if (context != null) {
                Glide.with(context).load(group.getIcon()).into(icon);
            }

            name.setText(group.getName());

            tab.setCustomView(view);
            tabLayout.addTab(tab);
        }

        // The adapter is attached after all tabs exist. This fragment is then added as a page
        // listener, so later page changes stop playback.
        pager.setAdapter(new MusicPagerAdapter(groups));
        pager.addOnPageChangeListener(this);
        tabLayout.setScrollPosition(pager.getCurrentItem(), 0.0f, true);

        // With two or more groups the pager opens on the second page: for groups A, B and C the
        // first page shown is B. A single group stays on page 0.
        if (groups.size() > 1) {
            pager.setCurrentItem(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_music, container, false);
        // These views are the ones populateTabs, showControls and hideControls check for null
        // before use.
        pager = v.findViewById(R.id.music_pager);
        tabLayout = v.findViewById(R.id.music_tab);
        noneView = v.findViewById(R.id.music_none);
        return v;
    }

    public String getResourceUri(Context context, int resId) {
        return Uri.parse(AppUtils.newBuilder("android.resource://")
                .append(context.getResources().getResourcePackageName(resId))
                .append("/")
                .append(context.getResources().getResourceTypeName(resId))
                .append("/")
                .append(context.getResources().getResourceEntryName(resId))
                .toString()).toString();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Context context = getContext();
        // Groups are cleared each time the view is created, so a recreated view does not keep the
        // previous list.
        this.groups.clear();
        // Without a context the network request is made directly. With one, LoadMusicGroupsTask
        // runs on the background executor and receives the context.
        if (context == null) {
            loadMusicGroups();
        } else {
            BackgroundExecutor.getInstance().execute(new LoadMusicGroupsTask(this, context));
        }
    }
}
