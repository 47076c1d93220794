/*
 * Exercises the music picker, opened by its intent. The local group is filled from a device-music
 * content provider, and the online groups come from the server that `MaterialServerRule` runs.
 * `setUp` writes a small song file and registers it as the only device song. It then installs the
 * provider under the MediaStore authority and points the app at the server, so every test sees one
 * local song of 185400 ms. Loading is asynchronous, so the helpers and tests poll with
 * `waitUntil`. `openWithTabs` waits for more than one tab, meaning local plus online. `row` waits
 * until the page for a group has bound the wanted row.
 */
package com.bradalio.newvideo.creator.material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.material.MaterialServerRule.offMain;
import static app.material.MaterialServerRule.waitUntil;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bradalio.newvideo.creator.EditorTestSupport.DeviceMusic;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicGroupBean;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.editor.event.MusicEvent;
import app.material.MaterialServerRule;
import app.material.ui.AppDatabase;
import app.util.FileUtil;

/** The music picker, started by its intent, against the stand-in material server. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    /**
     * A class rule, so one server serves every test in the class.
     */
    @ClassRule
    public static final MaterialServerRule server = new MaterialServerRule();
    private String songPath;


    /**
     * Keeps the last `MusicEvent` it receives; a test registers it only around the click that
     * should post the event.
     */
    public static class Catcher {
        MusicEvent event;

        @Subscribe
        public void onMusic(MusicEvent event) {
            this.event = event;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File song = new File(app.getFilesDir(), "walk.mp3");
        // The file only has to exist with some content, so that the local path refers to a real
        // song.
        Files.write(song.toPath(), new byte[] {1, 2, 3});
        songPath = song.getAbsolutePath();
        DeviceMusic.songs.clear();
        // Row values are path, title and length in ms: 185400 ms is expected to show as 185 s, or
        // 3:05.
        DeviceMusic.songs.add(new Object[] {songPath, "Morning Walk", 185400L});
        Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
        server.pointAppAt(app);
    }

    private static ActivityController<MusicActivity> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class);
        return Robolectric.buildActivity(MusicActivity.class, intent).setup();
    }

    /** Opens the picker and waits until the groups are tabs. */
    private static MusicActivity openWithTabs() {
        MusicActivity activity = open().get();
        // More than one tab means the online groups have arrived after the local one at index 0.
        waitUntil(() -> activity.tabLayout.getTabCount() > 1);
        return activity;
    }

    /** The bound row {@code position} of the page that shows group {@code group}. */
    private static MusicActivity.MusicAdapter.MusicViewHolder row(MusicActivity activity, int group, int position) {
        // Pages are found by matching the adapter's bean list, by identity, against the group's
        // list, because the pager's children are not in page order. The one-element array lets the
        // lambda hand the matching page out.
        activity.viewPager.setCurrentItem(group);
        List<MusicBean> beans = activity.groupBeans.get(group).getConf();
        RecyclerView[] page = new RecyclerView[1];
        waitUntil(() -> {
            for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
                View child = activity.viewPager.getChildAt(i);
                if (child instanceof RecyclerView
                        && ((MusicActivity.MusicAdapter) ((RecyclerView) child).getAdapter()).musicBeans == beans
                        && ((RecyclerView) child).findViewHolderForAdapterPosition(position) != null) {
                    page[0] = (RecyclerView) child;
                    return true;
                }
            }
            return false;
        });
        return (MusicActivity.MusicAdapter.MusicViewHolder) page[0].findViewHolderForAdapterPosition(position);
    }

    @Test
    public void deviceSongsFormTheLocalGroup() throws Exception {
        MusicActivity activity = openWithTabs();

        MusicGroupBean local = activity.groupBeans.get(0);
        assertEquals("Local", local.getName());
        // The local group is expected to use the fixed id -123, and each local song carries the
        // same group id.
        assertEquals(-123, local.getId());
        assertEquals("file:///android_asset/music/my/music_icon.png", local.getIcon());
        MusicBean song = local.getConf().get(0);
        assertTrue(song.isLocal());
        assertEquals(-123, song.getG_id());
        assertEquals("Morning Walk", song.getName());
        // The 185400 ms length is kept as whole seconds, 185, which the row shows as 3:05.
        assertEquals(185, song.getTime());
        assertEquals(songPath, activity.getLocalMusicPath(song));
        assertEquals("3:05", row(activity, 0, 0).infoView.getText().toString());
    }

    @Test
    public void onlineGroupsFollowLocalAsTabsAndTheFirstOnlineShows() throws Exception {
        MusicActivity activity = openWithTabs();

        assertEquals(activity.groupBeans.size(), activity.tabLayout.getTabCount());
        MusicGroupBean online = activity.groupBeans.get(1);
        assertEquals(online.getName(), ((android.widget.TextView) activity.tabLayout.getTabAt(1).getCustomView()
                .findViewById(R.id.music_g_name)).getText().toString());
        assertFalse(online.getConf().isEmpty());
        assertTrue(online.getConf().get(0).getMusicNetUrl().startsWith(server.url()));
        // The picker opens on the first online group, at index 1, rather than on the local one.
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.viewPager.getVisibility());
        assertEquals(View.GONE, activity.emptyView.getVisibility());
    }

    @Test
    public void noSongsAndNoServerShowTheNoneView() throws Exception {
        DeviceMusic.songs.clear();
        // Port 1 on localhost is given as the server, so the online load fails; with no device
        // songs either, only the empty view may show.
        FileUtil.putPrefString(RuntimeEnvironment.getApplication(), "vlog", "material_server_url", "http://127.0.0.1:1/");
        MusicActivity activity = open().get();

        // The three views change in three posted steps: the test waits for all of them.
        waitUntil(() -> activity.emptyView.getVisibility() == View.VISIBLE
                && activity.viewPager.getVisibility() == View.GONE && activity.tabLayout.getVisibility() == View.GONE);
    }

    @Test
    public void tappingAnOnlineSongDownloadsAndRecordsIt() throws Exception {
        MusicActivity activity = openWithTabs();
        MusicBean song = activity.groupBeans.get(1).getConf().get(0);
        String path = activity.getLocalMusicPath(song);
        MusicActivity.MusicAdapter.MusicViewHolder holder = row(activity, 1, 0);
        assertEquals(View.VISIBLE, holder.selectedIcon.getVisibility());

        // The tap starts the download. The test then polls the music table through `offMain` until
        // a row for the song's id appears, and copies its three columns out for the assertions
        // below.
        holder.itemView.performClick();

        String[] recorded = new String[3];
        waitUntil(() -> {
            try {
                return offMain(() -> {
                    try (Cursor c = AppDatabase.getInstance(activity).database.getOpenHelper().getReadableDatabase()
                            .query("SELECT name, path, netPath FROM MusicEntity WHERE uid = ?", new Object[] {song.getUniqid()})) {
                        if (!c.moveToFirst()) {
                            return false;
                        }
                        for (int i = 0; i < 3; i++) {
                            recorded[i] = c.getString(i);
                        }
                        return true;
                    }
                });
            } catch (Exception e) {
                // Wraps checked exceptions, so the lambda can rethrow them and the test fails with
                // the cause.
                throw new AssertionError(e);
            }
        });
        assertEquals(song.getName(), recorded[0]);
        assertEquals(path, recorded[1]);
        assertEquals(song.getMusicNetUrl(), recorded[2]);
        // The song must be stored at the local path that the picker computed, and the file must
        // not be empty.
        assertTrue(new File(path).length() > 0);
        waitUntil(() -> row(activity, 1, 0).applyText.getVisibility() == View.VISIBLE);
    }

    @Test
    public void applyPostsTheSongAndCloses() throws Exception {
        MusicActivity activity = openWithTabs();
        Catcher catcher = new Catcher();
        EventBus.getDefault().register(catcher);
        // Unregistering in `finally` keeps the catcher from staying on the shared default bus for
        // later tests.
        try {
            row(activity, 0, 0).applyText.performClick();
        } finally {
            EventBus.getDefault().unregister(catcher);
        }

        assertNotNull(catcher.event);
        assertEquals("Morning Walk", catcher.event.music.name);
        // The posted length is whole seconds times 1000, so 185400 ms becomes 185000.
        assertEquals(185000, catcher.event.music.duration);
        assertEquals(songPath, catcher.event.music.path);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tapPlaysTapAgainStopsAndLeavingReleases() throws Exception {
        // Robolectric's media player needs media info for a data source before it can play it:
        // here 185400 ms long, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(songPath), new ShadowMediaPlayer.MediaInfo(185400, 0));
        ActivityController<MusicActivity> controller = open();
        MusicActivity activity = controller.get();
        waitUntil(() -> activity.tabLayout.getTabCount() > 1);

        row(activity, 0, 0).itemView.performClick();
        waitUntil(() -> activity.mediaPlayer != null && activity.mediaPlayer.isPlaying());
        assertEquals(songPath, activity.playingPath);
        waitUntil(() -> row(activity, 0, 0).playView.getVisibility() == View.VISIBLE);
        assertTrue(row(activity, 0, 0).playView.isSelected());

        // A second tap on the playing row stops it, and the player and path are cleared at once.
        row(activity, 0, 0).itemView.performClick();
        assertNull(activity.mediaPlayer);
        assertNull(activity.playingPath);

        row(activity, 0, 0).itemView.performClick();
        waitUntil(() -> activity.mediaPlayer != null && activity.mediaPlayer.isPlaying());
        // Pausing and stopping the activity must release the player that the third tap started.
        controller.pause().stop();
        assertNull(activity.mediaPlayer);
    }
}
