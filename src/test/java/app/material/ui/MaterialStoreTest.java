/*
 * Drives the material store UI end to end: Home's materials button starts MaterialActivity, whose
 * pages list stickers, GIFs and music from the local server the rule starts for each test, and a
 * downloaded-materials screen deletes a pack. The test instance subscribes itself to the default
 * EventBus and keeps the music, GIF and message events that the screens post in heard. Fragments,
 * list rows, downloads and database writes all arrive asynchronously, so the page, row and song
 * helpers spin the main looper through waitUntil until what they need exists, and dbRow reads the
 * material database on the background executor. Files are expected under root, the app's folder in
 * external storage.
 */
package app.material.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.material.MaterialServerRule.offMain;
import static app.material.MaterialServerRule.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bradalio.newvideo.creator.EditorTestSupport.DeviceMusic;
import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.material.MaterialActivity;
import com.bradalio.newvideo.creator.material.MaterialDownloadedActivity;
import com.bradalio.newvideo.creator.material.StickerDetail;
import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.music.MusicBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.editor.event.GifSelectedEvent;
import app.editor.event.MessageEvent;
import app.editor.event.MusicEvent;
import app.editor.glide.download.DownloadManager;
import app.material.MaterialServerRule;

/** The material store and the downloaded materials, opened from Home, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MaterialStoreTest {
    @Rule
    public final MaterialServerRule server = new MaterialServerRule();
    private Application app;
    private String ext;
    private String root;
    /**
     * A copy-on-write list, so the test can read events while they are added from whichever thread
     * posts them.
     */
    private final List<Object> heard = new CopyOnWriteArrayList<>();


    @Subscribe public void on(MusicEvent e) { heard.add(e); }
    @Subscribe public void on(GifSelectedEvent e) { heard.add(e); }
    @Subscribe public void on(MessageEvent e) { heard.add(e); }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        server.pointAppAt(app);
        ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        root = ext + "/.mediastudio/" + app.getPackageName();
        // songs is static, so entries from an earlier test are cleared before any screen queries
        // it.
        DeviceMusic.songs.clear();
        // Paired with the unregister in tearDown; otherwise the bus would keep delivering into
        // earlier test instances.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** Home's materials button, then the screen it starts (with the page extra when given). */
    private MaterialActivity openStore(Integer page) {
        // Home is built and clicked only to capture the intent its button starts, which is then
        // reused for the store.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.home_materials).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // material_page picks the starting tab: the tests pass 1 for GIFs and 2 for music, and
        // without it the store opens on tab 0.
        if (page != null) {
            intent.putExtra("material_page", page);
        }
        return Robolectric.buildActivity(MaterialActivity.class, intent).setup().get();
    }

    private static <F extends Fragment> F page(androidx.fragment.app.FragmentActivity activity, Class<F> type) {
        // A one-slot array because the lambda cannot assign a local; of several matches, the last
        // one found wins.
        Object[] found = new Object[1];
        waitUntil(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                // A fragment whose view does not exist yet is skipped until the view is created.
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // RecyclerView creates holders only when it lays out, so this waits until the row at
        // position is bound.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** Row {@code position} of the music page that shows group {@code group}. */
    private static MusicFragment.MusicAdapter.MusicViewHolder song(MusicFragment music, int group, int position) {
        // Switching the page first makes the pager create that page's list.
        music.pager.setCurrentItem(group);
        RecyclerView[] page = new RecyclerView[1];
        waitUntil(() -> {
            for (int i = 0; i < music.pager.getChildCount(); i++) {
                RecyclerView child = (RecyclerView) music.pager.getChildAt(i);
                // Pager children are not ordered by page, so the list is matched by comparing its
                // adapter's data list with the group's conf list by identity.
                if (((MusicFragment.MusicAdapter) child.getAdapter()).musics == music.groups.get(group).getConf()) {
                    page[0] = child;
                }
            }
            return page[0] != null;
        });
        return (MusicFragment.MusicAdapter.MusicViewHolder) row(page[0], position);
    }

    /** The first row of a query on the material database, or null. */
    private String[] dbRow(String sql, Object... args) throws Exception {
        // Runs a raw query through Room's open helper; every column comes back as a string, and an
        // empty result gives null.
        return offMain(() -> {
            try (Cursor c = AppDatabase.getInstance(app).database.getOpenHelper().getReadableDatabase().query(sql, args)) {
                if (!c.moveToFirst()) {
                    return null;
                }
                String[] row = new String[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = c.getString(i);
                }
                return row;
            }
        });
    }

    /**
     * Creates the folders and an empty file; an existing file is left as it is.
     */
    private static File touch(String path) throws Exception {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void homeOpensTheStoreWithItsTabsSettingAndBack() {
        MaterialActivity store = openStore(null);
        ViewPager pager = store.findViewById(R.id.material_vp);
        TabLayout tabs = store.findViewById(R.id.material_tl);
        // Without the page extra the store opens on the first tab.
        assertEquals(0, pager.getCurrentItem());
        assertEquals(3, tabs.getTabCount());
        assertEquals("Stickers GIFs Music", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());

        store.findViewById(R.id.material_setting).performClick();
        // The setting button starts the downloaded-materials screen, and back finishes the store.
        assertEquals(MaterialDownloadedActivity.class.getName(), shadowOf(store).getNextStartedActivity().getComponent().getClassName());
        store.findViewById(R.id.material_back).performClick();
        assertTrue(store.isFinishing());
    }

    @Test
    public void stickerPackOpensItsDetailWhichDownloadsAndRecordsIt() throws Exception {
        StickerFragment stickers = page(openStore(null), StickerFragment.class);
        RecyclerView.ViewHolder cell = row(stickers.recyclerView, 0);
        // Shapes is the first pack the server lists.
        assertEquals("Shapes", ((GridAdapter) stickers.recyclerView.getAdapter()).stickers.get(0).getName());

        cell.itemView.performClick();
        Intent intent = shadowOf(stickers.getActivity()).getNextStartedActivity();
        // The detail screen is built from the intent that the cell click started.
        StickerDetail detail = Robolectric.buildActivity(StickerDetail.class, intent).setup().get();
        assertEquals("Shapes", ((TextView) detail.findViewById(R.id.sticker_detail_name)).getText().toString());
        // One child for each of the pack's three images.
        assertEquals(3, ((GridLayout) detail.findViewById(R.id.sticker_detail_items)).getChildCount());

        detail.download.performClick();
        // The download runs asynchronously; when it ends, the button reads Downloaded and is
        // disabled.
        waitUntil(() -> "Downloaded".contentEquals(detail.download.getText()));
        String dir = root + "/sticker/Shapes";
        String[] files = new File(dir).list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("1.png", "2.png", "3.png", "icon.png"), Arrays.asList(files));
        assertFalse(detail.download.isEnabled());
        // The database row is written separately from the button update, so it needs its own wait.
        waitUntil(() -> {
            try {
                return dbRow("SELECT path, name FROM StickerEntity") != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Arrays.asList(dir, "Shapes"), Arrays.asList(dbRow("SELECT path, name FROM StickerEntity")));
    }

    @Test
    public void gifDownloadsWithProgressIsRecordedAndThenChosen() throws Exception {
        MaterialActivity store = openStore(1);
        GifFragment gifs = page(store, GifFragment.class);
        GifGroupAdapter.GroupHolder group = (GifGroupAdapter.GroupHolder) row(gifs.recyclerView, 0);
        assertEquals("Shapes", group.name.getText().toString());
        GIFBean circle = gifs.adapter.getGroups().get(0).getConf().get(0);
        String path = gifs.getSavePath(circle);
        // GIFs are saved directly under root/gif by file name.
        assertEquals(root + "/gif/circle.gif", path);
        GifItemAdapter.GifHolder cell = (GifItemAdapter.GifHolder) row(group.list, 0);
        // Visible before the download and gone after it, as checked below.
        assertEquals(View.VISIBLE, cell.mark.getVisibility());

        cell.itemView.performClick();
        // The click starts the download at once, keyed by the GIF's image URL.
        assertTrue(DownloadManager.getInstance().isDownloading(circle.getImage()));
        // The holder is looked up again on each poll, so a row bound to a new holder is still
        // found.
        waitUntil(() -> new File(path).exists() && ((GifItemAdapter.GifHolder) row(group.list, 0)).mark.getVisibility() == View.GONE);
        waitUntil(() -> {
            try {
                return dbRow("SELECT path FROM GIFEntity WHERE uid = ?", circle.getUniqid()) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(path, dbRow("SELECT path FROM GIFEntity WHERE uid = ?", circle.getUniqid())[0]);

        // A click on the downloaded GIF posts its saved path in a GifSelectedEvent and closes the
        // store.
        row(group.list, 0).itemView.performClick();
        assertEquals(path, ((GifSelectedEvent) heard.get(0)).path);
        assertTrue(store.isFinishing());
    }

    @Test
    public void musicTabListsLocalAndOnlinePlaysAndAPageChangeStopsIt() {
        // The local song is entered in the fake MediaStore provider and given a 185400 ms duration
        // in the shadow player, so the Local group lists it and it can play.
        String local = new File(app.getFilesDir(), "walk.mp3").getPath();
        DeviceMusic.songs.add(new Object[] {local, "Morning Walk", 185400L});
        Robolectric.setupContentProvider(DeviceMusic.class, MediaStore.AUTHORITY);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local), new ShadowMediaPlayer.MediaInfo(185400, 0));
        MaterialActivity store = openStore(2);
        MusicFragment music = page(store, MusicFragment.class);
        // Two tabs, Local first and then the server's Tones, and the pager starts on Tones.
        waitUntil(() -> music.tabLayout.getTabCount() == 2);
        assertEquals("Local", music.groups.get(0).getName());
        assertEquals("Tones", music.groups.get(1).getName());
        assertEquals(1, music.pager.getCurrentItem());

        // A click on the local song plays it; the row then shows its play button selected and its
        // progress bar visible.
        song(music, 0, 0).itemView.performClick();
        waitUntil(() -> music.player != null && music.player.isPlaying());
        MusicFragment.MusicAdapter.MusicViewHolder row = song(music, 0, 0);
        waitUntil(() -> row.playButton.isSelected());
        assertEquals(View.VISIBLE, row.progressBar.getVisibility());
        // The play button pauses the song, and the player itself stays.
        row.playButton.performClick();
        assertFalse(music.player.isPlaying());

        ((ViewPager) store.findViewById(R.id.material_vp)).setCurrentItem(0);
        // Moving the store's pager to page 0 releases the player and clears playingPath.
        assertNull(music.player);
        assertNull(music.playingPath);
    }

    @Test
    public void musicSongDownloadsIsRecordedAndApplied() throws Exception {
        MaterialActivity store = openStore(2);
        MusicFragment music = page(store, MusicFragment.class);
        // With no device songs only the server's Tones group appears.
        waitUntil(() -> music.tabLayout.getTabCount() == 1);
        MusicBean tone = music.groups.get(0).getConf().get(0);
        String path = music.getSavePath(tone);
        // Songs are saved under root/song by name.
        assertEquals(root + "/song/" + tone.getName(), path);
        MusicFragment.MusicAdapter.MusicViewHolder row = song(music, 0, 0);
        // Checked before the click that starts the download.
        assertEquals(View.VISIBLE, row.selectedMark.getVisibility());

        row.itemView.performClick();
        // Apply becomes visible once the download has finished.
        waitUntil(() -> song(music, 0, 0).applyText.getVisibility() == View.VISIBLE);
        waitUntil(() -> {
            try {
                return dbRow("SELECT path, netPath FROM MusicEntity WHERE uid = ?", tone.getUniqid()) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(Arrays.asList(path, tone.getMusicNetUrl()),
                Arrays.asList(dbRow("SELECT path, netPath FROM MusicEntity WHERE uid = ?", tone.getUniqid())));
        // The saved file holds data; an empty created file would fail here.
        assertTrue(new File(path).length() > 0);

        song(music, 0, 0).applyText.performClick();
        // Apply posts a MusicEvent with the name, the duration as getTime times 1000 (30 gives
        // 30000) and the local path, then closes the store.
        MusicEvent event = (MusicEvent) heard.get(0);
        assertEquals(tone.getName(), event.music.name);
        assertEquals(tone.getTime() * 1000L, event.music.duration);
        assertEquals(path, event.music.path);
        assertTrue(store.isFinishing());
    }

    @Test
    public void cacheWipesDeleteTheOldRootsOnceAndKeepTheLiveOne() throws Exception {
        // Two older roots and the live root each get a file in their gif, song and sticker
        // folders.
        String pkg = "/" + app.getPackageName();
        List<File> old = Arrays.asList(touch(ext + "/.picsjoin" + pkg + "/gif/a.gif"),
                touch(ext + "/.picsjoin" + pkg + "/song/a.wav"), touch(ext + "/.examplestudio" + pkg + "/sticker/P/1.png"));
        List<File> live = Arrays.asList(touch(root + "/gif/b.gif"), touch(root + "/song/b.wav"), touch(root + "/sticker/Q/1.png"));

        // Once the music page is ready, the files under the old roots have been deleted and every
        // file under the live root is still there.
        page(openStore(1), MusicFragment.class);
        for (File f : old) {
            assertFalse(f.getPath(), f.exists());
        }
        for (File f : live) {
            assertTrue(f.getPath(), f.exists());
        }

        // The old files are created again, and a second visit leaves them in place, so the wipe
        // runs only once.
        for (File f : old) {
            touch(f.getPath());
        }
        page(openStore(1), MusicFragment.class);
        for (File f : old) {
            assertTrue(f.getPath(), f.exists());
        }
    }

    @Test
    public void downloadedPackIsDeletedAfterConfirmAndTheStoreCloses() throws Exception {
        // A pack folder with one file plus its database row, which the downloaded screen lists.
        File pack = touch(root + "/sticker/Shapes/1.png").getParentFile();
        StickerEntity entity = new StickerEntity();
        entity.uid = "stickers/Basic/Shapes";
        entity.path = pack.getPath();
        entity.name = "Shapes";
        offMain(() -> {
            AppDatabase.getInstance(app).database.stickerDao().insertAll(entity);
            return null;
        });
        MaterialActivity store = openStore(null);
        store.findViewById(R.id.material_setting).performClick();
        MaterialDownloadedActivity downloaded = Robolectric.buildActivity(MaterialDownloadedActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().get();
        StickerListFragment list = page(downloaded, StickerListFragment.class);
        RecyclerView.ViewHolder row = row(list.recyclerView, 0);
        assertEquals("Shapes", ((TextView) row.itemView.findViewById(R.id.sticker_name)).getText().toString());

        row.itemView.findViewById(R.id.sticker_delete).performClick();
        // Delete asks for confirmation first, and the message text is checked exactly.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("sure to delete?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the positive button posted to the main looper before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.adapter.size());

        // The folder and row deletions finish asynchronously; the store then closes and two
        // message events arrive.
        waitUntil(() -> store.isFinishing() && heard.size() == 2);
        // The panel shows once the list is empty.
        assertEquals(View.VISIBLE, list.panel.getVisibility());
        assertFalse(pack.exists());
        assertNull(dbRow("SELECT uid FROM StickerEntity"));
        // Types 17 and 18 arrive in that order, and the second one carries the deleted folder's
        // path.
        assertEquals(17, ((MessageEvent) heard.get(0)).type);
        assertEquals(18, ((MessageEvent) heard.get(1)).type);
        assertEquals(pack.getPath(), ((MessageEvent) heard.get(1)).path);
    }
}
