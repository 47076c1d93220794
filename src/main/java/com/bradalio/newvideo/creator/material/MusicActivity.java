/*
 * Music picker screen: groups of tracks appear as tabs over a ViewPager, and each page is a
 * RecyclerView of rows showing download state and inline playback controls. onCreate runs
 * LocalMusicScanner on BackgroundExecutor, requestMusicGroups fetches groups through Retrofit, and
 * populateTabs turns a group list into tabs and pages. All rows share one MediaPlayer: playMusic
 * replaces it, startMusic and pauseMusic also post or remove the progress runnable on the handler,
 * and onStop tears both down. playingPath links the player to a track, and binding that track's
 * row makes it playingHolder.
 */
package com.bradalio.newvideo.creator.material;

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
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import app.util.FileUtil;
import app.material.ui.api.ApiClient;
import app.material.ui.api.ApiService;
import app.material.ui.BackClickListener;
import app.material.ui.DownloadProgressListener;
import app.material.ui.HideTabLayout;
import app.material.ui.HideEmptyView;
import app.material.ui.HideViewPager;
import app.material.ui.LocalMusicScanner;
import app.material.ui.MusicCallback;
import app.material.ui.MusicItemClickListener;
import app.material.ui.MusicPreparedListener;
import app.material.ui.MusicSaveTask;
import app.material.ui.MusicSelectClickListener;
import app.material.ui.PlayPauseClickListener;
import app.material.ui.ProgressSeekListener;
import app.material.ui.ProgressUpdater;
import app.material.ui.ShowTabLayout;
import app.material.ui.ShowEmptyView;
import app.material.ui.ShowViewPager;
import app.editor.glide.BackgroundExecutor;
import app.editor.glide.download.DownloadCallback;
import app.editor.glide.download.DownloadManager;
import app.util.AppUtils;

import com.google.android.material.tabs.TabLayout;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicGroupBean;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bradalio.newvideo.creator.view.CircleImageView;
import com.bradalio.newvideo.creator.view.CircularProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MusicActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public View emptyView;
    /**
     * Path the player was last given; each row compares it with its own local path to decide
     * whether to show play controls. Null when nothing is loaded.
     */
    public String playingPath;
    public ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * The row last bound with a path equal to playingPath; onStop hides its controls and clears
     * it.
     */
    public MusicAdapter.MusicViewHolder playingHolder;
    public List<MusicGroupBean> groupBeans = new ArrayList();
    public MediaPlayer mediaPlayer = null;
    /**
     * Created while the activity is constructed, so it posts to the main looper; startMusic,
     * pauseMusic and stopPlayback post and remove progressRunnable through it.
     */
    public Handler handler = new Handler();
    public Runnable progressRunnable = new ProgressUpdater(this);

    /**
     * Binds one group's tracks to rows; each row's state comes from the activity's player fields
     * and from DownloadManager.
     */
    public class MusicAdapter extends RecyclerView.Adapter {
        public MusicActivity activity = MusicActivity.this;
        /**
         * -1 means no row chosen yet; refreshItem ignores it.
         */
        public int selectedPosition = -1;
        public List<MusicBean> musicBeans;

        /**
         * A null group leaves musicBeans null, which getItemCount reports as zero rows.
         */
        public MusicAdapter(MusicGroupBean groupBean) {
            if (groupBean != null) {
                this.musicBeans = groupBean.getConf();
            }
        }

        @Override
        public int getItemCount() {
            List<MusicBean> list = this.musicBeans;
            return list != null ? list.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MusicViewHolder musicViewHolder = (MusicViewHolder) holder;
            // Reached only when getItemCount was positive, which requires musicBeans to be set.
            MusicBean musicBean = this.musicBeans.get(position);
            if (musicBean != null) {
                RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_auido_i_s_1).error(R.mipmap.icon_auido_i_s_1);
                Context currentContext = musicViewHolder.itemView.getContext();
                // Glide.with rejects a destroyed Activity, so a row bound after the screen was
                // destroyed is left untouched.
                if (!(currentContext instanceof Activity) || !((Activity) currentContext).isDestroyed()) {
                    Glide.with(musicViewHolder.itemView.getContext()).load(musicBean.getIconFileName()).apply(options).into(musicViewHolder.coverImage);
                    musicViewHolder.titleView.setText(musicBean.getName());
                    // The stored time is multiplied by 1000 before formatting; a time of 95 is
                    // passed as 95000.
                    musicViewHolder.infoView.setText(FileUtil.formatTime(musicBean.getMaterial().getTime() * 1000));
                    // Null for a null bean or an empty name, which the playing check below treats
                    // as not playing.
                    String localMusic = MusicActivity.this.getLocalMusicPath(musicBean);
                    // An active download shows progress
                    // whether or not the file is available. Otherwise, unavailable rows show the
                    // selected icon and available rows show the apply text.
                    if (!MusicActivity.this.isMusicAvailable(musicBean)) {
                        // While the track's URL is downloading, rebinding re-attaches this
                        // holder's own progressListener to DownloadManager together with the row's
                        // local path.
                        if (DownloadManager.getInstance().isDownloading(musicBean.getMusicNetUrl())) {
                            musicViewHolder.progressView.setVisibility(View.VISIBLE);
                            musicViewHolder.applyText.setVisibility(View.GONE);
                            musicViewHolder.selectedIcon.setVisibility(View.GONE);
                            DownloadManager.getInstance().addCallback(musicViewHolder.progressListener, localMusic);
                        } else {
                            musicViewHolder.progressView.setVisibility(View.GONE);
                            musicViewHolder.applyText.setVisibility(View.GONE);
                            musicViewHolder.selectedIcon.setVisibility(View.VISIBLE);
                        }
                    } else if (DownloadManager.getInstance().isDownloading(musicBean.getMusicNetUrl())) {
                        musicViewHolder.progressView.setVisibility(View.VISIBLE);
                        musicViewHolder.applyText.setVisibility(View.GONE);
                        musicViewHolder.selectedIcon.setVisibility(View.GONE);
                        DownloadManager.getInstance().addCallback(musicViewHolder.progressListener, localMusic);
                    } else {
                        musicViewHolder.progressView.setVisibility(View.GONE);
                        musicViewHolder.applyText.setVisibility(View.VISIBLE);
                        musicViewHolder.selectedIcon.setVisibility(View.GONE);
                    }
                    // Play controls show only on the row whose local path equals playingPath; with
                    // playingPath ending in /song/a.mp3, only the a.mp3 row shows them, and every
                    // other row hides them and returns here.
                    if (TextUtils.isEmpty(localMusic) || !localMusic.equals(MusicActivity.this.playingPath)) {
                        musicViewHolder.playView.setVisibility(View.GONE);
                        musicViewHolder.seekBar.setVisibility(View.GONE);
                        return;
                    }
                    // Binding makes this holder the one onStop later hides.
                    MusicActivity.this.playingHolder = musicViewHolder;
                    musicViewHolder.playView.setVisibility(View.VISIBLE);
                    musicViewHolder.seekBar.setVisibility(View.VISIBLE);
                    if (MusicActivity.this.mediaPlayer != null) {
                        // The selected state mirrors whether the player is running; with no player
                        // the previous state is kept.
                        musicViewHolder.playView.setSelected(MusicActivity.this.mediaPlayer.isPlaying());
                    }
                }
            }
        }

        /**
         * Redraws one row. -1 (no row selected yet) is skipped.
         */
        public void refreshItem(int position) {
            if (position >= 0) {
                notifyItemChanged(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MusicViewHolder(AppUtils.inflate(parent, R.layout.adapter_lib_music_item, parent, false));
        }

        /**
         * Holds the row's views and one download listener; the constructor wires the row, the play
         * button, the seek bar and the apply text to their handlers.
         */
        public class MusicViewHolder extends RecyclerView.ViewHolder {
            public MusicAdapter adapter = MusicAdapter.this;
            public TextView applyText;
            public CircleImageView coverImage;
            public TextView infoView;
            /**
             * One listener per holder, created along with it, so download progress is reported to
             * this row's listener.
             */
            public DownloadCallback progressListener = new DownloadProgressListener(this);
            public CircularProgressView progressView;
            public View playView;
            public SeekBar seekBar;
            public View selectedIcon;
            public TextView titleView;

            public MusicViewHolder(View itemView) {
                super(itemView);
                this.coverImage = (CircleImageView) itemView.findViewById(R.id.m_item_pan);
                this.titleView = (TextView) itemView.findViewById(R.id.mtv_title);
                this.infoView = (TextView) itemView.findViewById(R.id.mtv_info);
                this.applyText = (TextView) itemView.findViewById(R.id.ma_txt_apply);
                this.selectedIcon = itemView.findViewById(R.id.ma_item_s_i);
                this.progressView = (CircularProgressView) itemView.findViewById(R.id.ma_item_progress);
                this.playView = itemView.findViewById(R.id.ma_music_play);
                this.seekBar = (SeekBar) itemView.findViewById(R.id.ma_music_progress);
                // Each handler receives both this holder and the adapter, so it can reach the row
                // and the adapter's state.
                itemView.setOnClickListener(new MusicItemClickListener(this, MusicAdapter.this, itemView));
                this.playView.setOnClickListener(new PlayPauseClickListener(this, MusicAdapter.this));
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this, MusicAdapter.this));
                this.applyText.setOnClickListener(new MusicSelectClickListener(this, MusicAdapter.this));
            }

            public int updateHolderPosition(MusicViewHolder holder) {
                // May be RecyclerView.NO_POSITION (-1) when the holder is not bound to an adapter
                // position.
                final int position = holder.getAdapterPosition();
                // The task is queued and not awaited; the position is returned without waiting for
                // it.
                BackgroundExecutor.getInstance().execute(new MusicSaveTask(holder, position));
                return position;
            }
        }
    }

    /**
     * One page per group; the page index equals the group's index in the list.
     */
    class MusicPagerAdapter extends PagerAdapter {
        public List<MusicGroupBean> groupBeans;

        public MusicPagerAdapter(List<MusicGroupBean> groupBeans) {
            this.groupBeans = groupBeans;
        }

        @Override
        public int getCount() {
            List<MusicGroupBean> list = this.groupBeans;
            return list != null ? list.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page gets a new RecyclerView and MusicAdapter; nothing is reused between
            // instantiate and destroy.
            RecyclerView recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new MusicAdapter(this.groupBeans.get(position)));
            container.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return recyclerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Keys that are not Views are ignored; any exception during removal is printed and
                // swallowed.
                if (object instanceof View) {
                    container.removeView((View) object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void startMusic() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.start();
        }
        // Posted whether or not a player exists; pauseMusic and stopPlayback remove it.
        this.handler.post(this.progressRunnable);
    }

    public void pauseMusic() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
        this.handler.removeCallbacks(this.progressRunnable);
    }

    public final void requestMusicGroups() {
        // Enqueued asynchronously; MusicCallback receives the response or the failure later.
        ApiClient.getInstance(this).getRetrofit().create(ApiService.class).getMusicGroups().enqueue(new MusicCallback(this));
    }

    public void resetViewLayout() {
        if (this.viewPager != null) {
            // Posts ShowViewPager, ShowTabLayout and HideEmptyView to each view's own queue, so
            // the method can be called off the main thread; views still null are skipped.
            this.viewPager.post(new ShowViewPager(this));
        }
        if (this.tabLayout != null) {
            this.tabLayout.post(new ShowTabLayout(this));
        }
        if (this.emptyView != null) {
            this.emptyView.post(new HideEmptyView(this));
        }
    }

    public void refreshViewLayout() {
        if (this.viewPager != null) {
            // The reverse of resetViewLayout: posts HideViewPager, HideTabLayout and
            // ShowEmptyView.
            this.viewPager.post(new HideViewPager(this));
        }
        if (this.tabLayout != null) {
            this.tabLayout.post(new HideTabLayout(this));
        }
        if (this.emptyView != null) {
            this.emptyView.post(new ShowEmptyView(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        findViewById(R.id.music_back).setOnClickListener(new BackClickListener(this));
        this.viewPager = findViewById(R.id.music_pager);
        this.tabLayout = findViewById(R.id.music_tab);
        this.emptyView = findViewById(R.id.music_none);
        try {
            // Clear the old song cache once, on first launch
            if (TextUtils.isEmpty(FileUtil.getPrefString(this, "vlog", "music_ff"))) {
                FileUtil.putPrefString(this, "vlog", "music_ff", "music_ff");
                File musicFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.picsjoin/" + getPackageName() + "/song/");
                if (musicFile.exists()) {
                    File[] songFiles = musicFile.listFiles();
                    if (songFiles != null) {
                        for (File songFile : songFiles) {
                            songFile.delete();
                        }
                    }
                    // File.delete removes a directory only once it is empty, so a nonempty
                    // subfolder leaves it in place.
                    musicFile.delete();
                }
            }
        } catch (Exception e) {
            // Any storage or preference error is printed, and setup continues.
            e.printStackTrace();
        }
        this.groupBeans.clear();
        // The scanner runs off the main thread; onCreate returns without waiting for it.
        BackgroundExecutor.getInstance().execute(new LocalMusicScanner(this));
    }

    public String getResourceUri(Context c, int id) {
        return Uri.parse(AppUtils.newBuilder("android.resource://").append(c.getResources().getResourcePackageName(id)).append("/").append(c.getResources().getResourceTypeName(id)).append("/").append(c.getResources().getResourceEntryName(id)).toString()).toString();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Hides the playing row's inline controls first; an exception here is printed and
            // stopPlayback still runs.
            if (this.playingHolder != null) {
                this.playingHolder.seekBar.setVisibility(View.GONE);
                this.playingHolder.playView.setVisibility(View.GONE);
                this.playingHolder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopPlayback();
    }

    public final void stopPlayback() {
        // Pauses, stops progress updates, then releases; the cleared playingPath means no row
        // shows play controls on its next bind.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
        }
        this.handler.removeCallbacks(this.progressRunnable);
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = null;
        this.playingPath = null;
    }

    /**
     * An empty path is ignored. The old player is released before a new one is created.
     * playingPath is set before setDataSource; if the track cannot be opened, both are cleared.
     */
    public final void playMusic(String path) {
        if (!TextUtils.isEmpty(path)) {
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
            }
            try {
                this.playingPath = path;
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setDataSource(path);
                // The track repeats until it is paused or replaced.
                this.mediaPlayer.setLooping(true);
                this.mediaPlayer.setOnPreparedListener(new MusicPreparedListener(this));
                // Returns at once; MusicPreparedListener is called once the player is prepared.
                this.mediaPlayer.prepareAsync();
            } catch (Exception e) {
                e.printStackTrace();
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.playingPath = null;
            }
        }
    }

    /**
     * Local beans return their stored URL as the path. Other beans map to the song directory plus
     * the bean name, for example <storage>/.mediastudio/<package>/song/a.mp3. A null bean or an empty
     * name gives null. The directory is created as a side effect.
     */
    public String getLocalMusicPath(MusicBean data) {
        if (data != null && data.isLocal()) {
            return data.getMusicNetUrl();
        }
        if (data == null || TextUtils.isEmpty(data.getName())) {
            return null;
        }
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mediastudio/" + getPackageName() + "/song/");
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        // mkdirs can fail without throwing, so existence is checked again; a missing directory
        // yields null.
        if (dir.exists()) {
            return dir.getAbsolutePath() + File.separator + data.getName();
        }
        return null;
    }

    public boolean isMusicAvailable(MusicBean bean) {
        // Local tracks count as available without checking that the file exists.
        if (bean != null && bean.isLocal()) {
            return true;
        }
        String musicPath = getLocalMusicPath(bean);
        if (TextUtils.isEmpty(musicPath)) {
            return false;
        }
        // For other tracks, the computed path must be non-empty and a file must exist there.
        return AppUtils.fileExists(musicPath);
    }

    public final void reportGroupSelected(int groupId) {
        List<MusicGroupBean> list;
        try {
            if (!(this.groupBeans == null || (list = this.groupBeans) == null)) {
                Iterator<MusicGroupBean> it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    MusicGroupBean bean = it.next();
                    // Only the first group with a matching id is logged, with "MainFunc", "MUSIC"
                    // and the group name; when no id matches, nothing is logged.
                    if (bean.getId() == groupId) {
                        FileUtil.logEvent(this, "MainFunc", "MUSIC", bean.getName());
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void populateTabs(List<MusicGroupBean> groupList) {
        // Does nothing unless the list holds at least one group and both views are bound.
        if (groupList != null && groupList.size() > 0 && this.viewPager != null && this.tabLayout != null) {
            // Pager and tabs are linked by this pair of listeners rather than setupWithViewPager,
            // which would rebuild the tabs from the adapter and drop the custom tab views added
            // below.
            this.viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(this.tabLayout));
            this.tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(this.viewPager));
            for (MusicGroupBean group : groupList) {
                TabLayout.Tab tab = this.tabLayout.newTab();
                View tabItem = LayoutInflater.from(this.tabLayout.getContext()).inflate(R.layout.layout_music_tab, null);
                ImageView imageView = (ImageView) tabItem.findViewById(R.id.music_g_icon);
                TextView textView = (TextView) tabItem.findViewById(R.id.music_g_name);
                // Returns before Glide.with(this) is called on a destroyed activity; the adapter
                // below is then not set.
                if (isDestroyed()) {
                    return;
                }
                Glide.with(this).load(group.getIcon()).into(imageView);
                textView.setText(group.getName());
                tab.setCustomView(tabItem);
                this.tabLayout.addTab(tab);
            }
            // Tabs were added in list order, so tab i and page i show the same group.
            this.viewPager.setAdapter(new MusicPagerAdapter(groupList));
            this.viewPager.addOnPageChangeListener(this);
            // Moves the tab indicator to the pager's current item before the optional jump below.
            this.tabLayout.setScrollPosition(this.viewPager.getCurrentItem(), 0.0f, true);
            // With two or more groups the second page opens first, so groups [A, B, C] open on B;
            // a single group stays on page 0.
            if (groupList.size() > 1) {
                this.viewPager.setCurrentItem(1);
            }
        }
    }
}
