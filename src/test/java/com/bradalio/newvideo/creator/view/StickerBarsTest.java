/*
 * Robolectric tests that drive the editor's sticker bar and GIF bar against the listing and
 * downloads served by MaterialServerRule. They check group lists, syncing between the pager and
 * the group strip, downloads with their progress views, files unpacked under the media directory,
 * rows recorded in AppDatabase, and what reaches the canvas or the bar listener. A test either
 * opens the full editor through EditorTestSupport or adds a bare bar to a FrameLayout on a plain
 * Activity, whose listener appends to the shared heard list. Asynchronous work is polled with
 * waitUntil, and database reads run through offMain.
 */
package com.bradalio.newvideo.creator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static app.material.MaterialServerRule.offMain;
import static app.material.MaterialServerRule.waitUntil;
import static com.bradalio.newvideo.creator.EditorTestSupport.openEditor;
import static com.bradalio.newvideo.creator.EditorTestSupport.video;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bradalio.newvideo.creator.EditorTestSupport;
import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.adapter.MainFuncAdapter.MAINFUNC;
import com.bradalio.newvideo.creator.element.MvStickerGroup;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;
import com.bradalio.newvideo.creator.utils.base.MvBaseRes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.editor.model.GifFrame;
import app.editor.model.StickerRes;
import app.editor.model.StickerFrame;
import app.editor.timeline.TimedStickerItem;
import app.editor.timeline.GifItemAdapter;
import app.editor.timeline.StickerAdapter;
import app.material.MaterialServerRule;
import app.material.ui.AppDatabase;
import app.util.FileUtil;

/** The editor's sticker bar and GIF bar, against the stand-in material server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StickerBarsTest {
    /**
     * A fresh server per test; setUp hands it the activity through pointAppAt before any bar is
     * built.
     */
    @Rule
    public final MaterialServerRule server = new MaterialServerRule();
    private Activity activity;
    private FrameLayout root;
    private String media;
    /** What the bars reported: a picked resource or path, or "closed". */
    private final List<Object> heard = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Must run before a bar is constructed, so setUp does it first for every test.
        server.pointAppAt(activity);
        root = new FrameLayout(activity);
        activity.setContentView(root);
        // Rebuilt per test from external storage and the package name; every expected download
        // path derives from it.
        media = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mediastudio/" + activity.getPackageName();
    }

    private VideoStickerBar openStickerBar() {
        // Attached to root with MATCH_PARENT width and WRAP_CONTENT height (-1, -2) so its pager
        // and group strip are laid out and create the view holders that cell and groupRow wait
        // for.
        VideoStickerBar bar = new VideoStickerBar(activity);
        bar.setListener(new VideoStickerBar.Listener() {
            @Override
            public void onStickerSelected(MvBaseRes res, int position, StickerFrame frame) {
                // Keeps the resource object itself; the pathless-record test casts it to
                // StickerRes to read its path.
                heard.add(res);
            }

            @Override
            public void onStickerBarClosed() {
                heard.add("closed");
            }
        });
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2));
        return bar;
    }

    private VideoGifBar openGifBar() {
        VideoGifBar bar = new VideoGifBar(activity);
        bar.setListener(new VideoGifBar.Listener() {
            @Override
            public void onGifSelected(String path, String gifId, GifFrame frame) {
                // Only the path is kept; gifId and frame are dropped, so GIF tests compare plain
                // strings.
                heard.add(path);
            }

            @Override
            public void onGifBarClosed() {
                heard.add("closed");
            }
        });
        root.addView(bar, new FrameLayout.LayoutParams(-1, -2));
        return bar;
    }

    private static String names(List<MvStickerGroup> groups) {
        // Joins "name:groupType" pairs with single spaces, skipping the separator while the
        // builder is empty; groups emoji ASSERT then Shapes ONLINE give "emoji:ASSERT
        // Shapes:ONLINE".
        StringBuilder s = new StringBuilder();
        for (MvStickerGroup g : groups) {
            s.append(s.length() == 0 ? "" : " ").append(g.name).append(':').append(g.groupType);
        }
        return s.toString();
    }

    /** Cell {@code position} of the pager page whose grid adapter matches. */
    private static View cell(ViewPager pager, Predicate<RecyclerView.Adapter> page, int position) {
        // One-element array so the polled lambda can hand its hit back out.
        View[] found = new View[1];
        waitUntil(() -> {
            // The pager holds only some pages as children, so each poll scans the current ones;
            // every child is cast to RecyclerView.
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView grid = (RecyclerView) pager.getChildAt(i);
                // A page whose adapter is not set yet, or whose cell at that position is not laid
                // out, yields null here.
                RecyclerView.ViewHolder h = grid.getAdapter() != null && page.test(grid.getAdapter())
                        ? grid.findViewHolderForAdapterPosition(position) : null;
                // An earlier hit is not overwritten by a later page's null; if several pages
                // match, the last one with a holder wins.
                found[0] = h != null ? h.itemView : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View stickerCell(VideoStickerBar bar, String group, int position) {
        // Picks the page by its group's name; the cast assumes every page's adapter is a
        // StickerAdapter.
        return cell(bar.viewPager, a -> group.equals(((StickerAdapter) a).group.name), position);
    }

    private static View groupRow(RecyclerView strip, int position) {
        // Polls until the strip binds that row, then looks the holder up again because the
        // lambda's result is not kept.
        waitUntil(() -> strip.findViewHolderForAdapterPosition(position) != null);
        return strip.findViewHolderForAdapterPosition(position).itemView;
    }

    private String dbValue(String sql) {
        try {
            // The query runs off the main thread; the first column of the first row is returned,
            // or null when no row matches.
            return offMain(() -> {
                try (Cursor c = AppDatabase.getInstance(activity).database.getOpenHelper().getReadableDatabase().query(sql)) {
                    return c.moveToFirst() ? c.getString(0) : null;
                }
            });
        } catch (Exception e) {
            // Any failure, including a bad query, fails the test with the cause attached.
            throw new AssertionError(e);
        }
    }

    /** The editor with a 6 s video, its playhead at 2 s, and its sticker bar opened from the menu. */
    private MainActivity openEditorsStickerBar() throws Exception {
        MainActivity editor = openEditor(video("v", 6000));
        // Stickers picked in the editor start at this playhead, which is why placed items read
        // "2000-6000" for the 6000 ms video.
        editor.playbackController.seekTo(2000);
        EditorTestSupport.tapMenu(editor, MAINFUNC.STICKER);
        // Three bundled groups plus one online group, as the first test asserts.
        waitUntil(() -> editor.stickerBar.groupAdapter.groups.size() == 4);
        return editor;
    }

    /** The sticker row's items as "start-end" and the canvas's sticker count. */
    private static String placed(MainActivity editor) {
        StringBuilder s = new StringBuilder();
        // One item from 2000 to 6000 gives "2000-6000 canvas 1"; with no items only "canvas 0"
        // remains.
        for (TimedStickerItem item : editor.stickerLayout.getItemsCopy()) {
            s.append(item.startTime).append('-').append(item.endTime).append(' ');
        }
        return s + "canvas " + editor.stickerCanvasController.canvasView.getStickersCount();
    }

    @Test
    public void aBundledStickerChosenInTheEditorLandsOnTheCanvasAndTheRowWithItsTime() throws Exception {
        MainActivity editor = openEditorsStickerBar();
        VideoStickerBar bar = editor.stickerBar;
        // Bundled groups come first with type ASSERT; the listed pack follows as ONLINE.
        assertEquals("emoji:ASSERT bomb:ASSERT love:ASSERT Shapes:ONLINE", names(bar.groupAdapter.groups));
        assertEquals(3, bar.groupAdapter.groups.get(0).stickers.size());

        // A swiped page highlights its group; a tapped group moves the pager.
        bar.viewPager.setCurrentItem(2);
        // Swiping to page 2 moves the strip's selection to 2.
        assertEquals(2, bar.groupAdapter.selectedIndex);
        groupRow(bar.groupList, 1).performClick();
        assertEquals(1, bar.viewPager.getCurrentItem());
        // Indicator visibility updates later, so it is polled: only the selected row 1 shows it
        // and row 2 hides it.
        waitUntil(() -> groupRow(bar.groupList, 1).findViewById(R.id.video_sticker_indicator).getVisibility() == View.VISIBLE
                && groupRow(bar.groupList, 2).findViewById(R.id.video_sticker_indicator).getVisibility() == View.GONE);

        // Placing a bundled sticker runs from the playhead to the video's end and closes the bar.
        stickerCell(bar, "bomb", 1).performClick();
        assertEquals("2000-6000 canvas 1", placed(editor));
        // Closing clears the editor's field, detaches the bar and shows the preview again.
        assertNull(editor.stickerBar);
        assertNull(bar.getParent());
        assertEquals(View.VISIBLE, editor.previewContainer.getVisibility());
    }

    @Test
    public void anOnlinePackDownloadsUnzipsIsRecordedAndItsStickersCanThenBeChosen() throws Exception {
        MainActivity editor = openEditorsStickerBar();
        VideoStickerBar bar = editor.stickerBar;
        // Row 3 is the online Shapes group.
        groupRow(bar.groupList, 3).performClick();
        View overlay = bar.findViewById(R.id.sticker_progress);
        ProgressBar progress = bar.findViewById(R.id.sticker_progress_bar);

        // On a pack not yet downloaded, the first tap starts the download and shows the overlay
        // instead of placing anything.
        stickerCell(bar, "Shapes", 2).performClick();
        waitUntil(() -> overlay.getVisibility() == View.VISIBLE);
        String dir = media + "/sticker/Shapes";
        // icon.png existing together with a hidden overlay marks the end of unpacking.
        waitUntil(() -> new File(dir, "icon.png").exists() && overlay.getVisibility() != View.VISIBLE);
        assertTrue(new File(dir, "3.png").isFile());
        assertEquals(progress.getMax(), progress.getProgress());
        // The database row is written asynchronously, so it is polled until its path matches.
        waitUntil(() -> dir.equals(dbValue("SELECT path FROM StickerEntity WHERE name = 'Shapes'")));
        // The tap that started the download placed nothing.
        assertEquals("canvas 0", placed(editor));

        // Once the pack is on disk, the same cell places its sticker and closes the bar.
        stickerCell(bar, "Shapes", 2).performClick();
        assertEquals("2000-6000 canvas 1", placed(editor));
        assertNull(editor.stickerBar);
    }

    @Test
    public void withoutAListingTheRecordedPacksStillShowAndAPathlessRecordIsSkipped() throws Exception {
        // A path the server does not serve: the listing answers 404 with no body.
        FileUtil.putPrefString(activity, "vlog", "material_server_url", server.url() + "none/");
        // A pack folder made by hand, filled with copies of a bundled asset, as if downloaded
        // earlier.
        File old = new File(media + "/sticker/Old");
        old.mkdirs();
        for (String name : new String[] {"icon.png", "1.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(old, name))) {
                out.write(activity.getAssets().open("stickers/love/1.png").readAllBytes());
            }
        }
        offMain(() -> {
            // Record "a" has neither path nor name; record "b" points at the folder.
            StickerEntity broken = new StickerEntity();
            broken.uid = "a";
            StickerEntity entity = new StickerEntity();
            entity.uid = "b";
            entity.path = old.getPath();
            entity.name = "Old";
            AppDatabase.getInstance(activity).database.stickerDao().insertAll(broken, entity);
            return null;
        });

        VideoStickerBar bar = openStickerBar();
        waitUntil(() -> bar.groupAdapter.groups.size() == 4);
        // The failed listing leaves no ONLINE group, the pathless record adds none, and the
        // folder's record shows as DOWNLOADED after the bundled groups.
        assertEquals("emoji:ASSERT bomb:ASSERT love:ASSERT Old:DOWNLOADED", names(bar.groupAdapter.groups));
        bar.viewPager.setCurrentItem(3);
        stickerCell(bar, "Old", 0).performClick();
        // Cell 0 resolves to 1.png inside the folder, so icon.png is not offered as a sticker.
        assertEquals(old.getPath() + "/1.png", ((StickerRes) heard.get(0)).path);
    }

    @Test
    public void gifBarListsGroupsDownloadsAnOnlineGifWithProgressThenReportsIt() throws Exception {
        VideoGifBar bar = openGifBar();
        waitUntil(() -> bar.groupAdapter.groups.size() == 2);
        assertEquals("Animal", bar.groupAdapter.groups.get(0).getName());
        assertEquals("Shapes", bar.groupAdapter.groups.get(1).getName());
        // The Animal group lists three GIFs.
        assertEquals(3, bar.groupAdapter.groups.get(0).getConf().size());

        cell(bar.pager, a -> ((GifItemAdapter) a).group.getName().equals("Animal"), 0).performClick();
        // A bundled GIF is reported at once by its asset URL, with no download.
        assertEquals("file:///android_asset/gif/Animal/cat.gif", heard.get(0));

        groupRow(bar.groupList, 1).performClick();
        assertEquals(1, bar.pager.getCurrentItem());
        View circle = cell(bar.pager, a -> ((GifItemAdapter) a).group.getName().equals("Shapes"), 0);
        // The download marker shows on a GIF that is not on disk yet.
        assertEquals(View.VISIBLE, circle.findViewById(R.id.gif_item_download).getVisibility());
        circle.performClick();
        // The tap starts a download but reports nothing yet.
        assertEquals(1, heard.size());
        android.widget.ProgressBar progress = circle.findViewById(R.id.gif_item_download_pg);
        String path = media + "/gif/circle.gif";
        waitUntil(() -> new File(path).isFile() && progress.getProgress() == 100);
        // The cell is fetched again because rebinding may hand out another view; its progress bar
        // ends up gone.
        waitUntil(() -> cell(bar.pager, a -> ((GifItemAdapter) a).group.getName().equals("Shapes"), 0)
                .findViewById(R.id.gif_item_download_pg).getVisibility() == View.GONE);
        waitUntil(() -> path.equals(dbValue("SELECT path FROM GIFEntity")));

        // Once downloaded, a tap reports the local file path.
        cell(bar.pager, a -> ((GifItemAdapter) a).group.getName().equals("Shapes"), 0).performClick();
        assertEquals(path, heard.get(1));
        // The drop-down button detaches the bar and reports "closed".
        bar.findViewById(R.id.gif_drop_down_btn).performClick();
        assertNull(bar.getParent());
        assertEquals("closed", heard.get(2));
    }

    @Test
    public void aGifWhoseRowIsReusedDuringItsDownloadIsRecordedForItself() throws Exception {
        VideoGifBar bar = openGifBar();
        waitUntil(() -> bar.groupAdapter.groups.size() == 2);
        groupRow(bar.groupList, 1).performClick();
        View circle = cell(bar.pager, a -> ((GifItemAdapter) a).group.getName().equals("Shapes"), 0);
        circle.performClick();
        // Before the download ends, the row's holder is bound to the square, which is not downloading.
        RecyclerView grid = (RecyclerView) circle.getParent();
        // Rebinding the circle's holder to position 1 (the square) while circle.gif is still
        // downloading.
        grid.getAdapter().bindViewHolder(grid.getChildViewHolder(circle), 1);
        waitUntil(() -> dbValue("SELECT path FROM GIFEntity") != null);
        // The record keeps the GIF that was tapped, not the one the row now shows.
        assertEquals(media + "/gif/circle.gif", dbValue("SELECT path FROM GIFEntity"));
    }
}
