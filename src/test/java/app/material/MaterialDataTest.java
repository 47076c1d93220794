/*
 * Checks the material data layer against a local HTTP server that MaterialServerRule starts fresh
 * for each test: the GIF group listing, a sticker pack download that is unzipped and stored in the
 * database, and a download that fails. setUp writes the server's URL into the app's setting, so
 * requests from the app go to it. Downloads report through a DownloadCallback; the Recorder
 * asserts that each callback runs on the main thread, and the tests spin the main looper with
 * waitUntil until success or failure arrives. Database calls go through offMain to the background
 * executor.
 */
package app.material;

import static app.material.MaterialServerRule.closeDatabase;
import static app.material.MaterialServerRule.offMain;
import static app.material.MaterialServerRule.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerBean;
import com.bradalio.newvideo.creator.material.bean.sticker.StickerEntity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.editor.glide.GifGroupLoader;
import app.editor.glide.download.DownloadCallback;
import app.editor.glide.download.DownloadManager;
import app.material.ui.AppDatabase;
import app.material.ui.api.ApiClient;
import app.material.ui.api.ApiService;

@RunWith(RobolectricTestRunner.class)
public class MaterialDataTest {
    /**
     * Starts the server before each test; afterwards it closes the material database and stops the
     * server process.
     */
    @Rule
    public final MaterialServerRule server = new MaterialServerRule();

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        server.pointAppAt(context);
    }

    @Test
    public void gifBarListsTheServersGroupsAfterTheBundledOne() throws Exception {
        CountDownLatch ready = new CountDownLatch(1);
        // The loader calls the runnable once the listing has answered, and the latch turns that
        // into a wait of at most 20 s.
        GifGroupLoader loader = new GifGroupLoader(context, ready::countDown);
        assertTrue("listing answered", ready.await(20, TimeUnit.SECONDS));

        // Index 0 is the group bundled with the app and the server's groups follow it, so Shapes
        // is at index 1.
        assertEquals("Animal", loader.groups.get(0).getName());
        GIFGroupBean online = loader.groups.get(1);
        assertEquals("Shapes", online.getName());
        GIFBean circle = online.getConf().get(0);
        assertEquals("circle.gif", circle.getName());
        assertEquals(server.url() + "files/gifs/Shapes/circle.gif", circle.getImage());
        assertEquals(server.url() + "files/gifs/Shapes/circle.png", circle.getIconFileName());
        // Each GIF carries its group's id as g_id, which links it back to the group.
        assertEquals(online.getId(), circle.getG_id());
    }

    @Test
    public void stickerPackDownloadsUnzipsAndIsRecorded() throws Exception {
        // execute() runs the Retrofit call synchronously; the first pack of the first group is the
        // one under test.
        StickerBean pack = ApiClient.getInstance(context).getRetrofit().create(ApiService.class)
                .getStickerGroups().execute().body().getData().get(0).getConf().get(0);
        String dir = Environment.getExternalStorageDirectory() + "/.mediastudio/" + context.getPackageName()
                + "/sticker/" + pack.getName();
        Recorder recorder = new Recorder();

        // Downloads through dir.tmp and dir.zip and unpacks into dir; the checks below show that
        // both temporary files are gone afterwards and the images sit directly in dir.
        DownloadManager.getInstance().downloadAndUnzip(true, context, pack.getZIPPath(), dir + ".tmp", dir + ".zip", dir, recorder);
        // Checked right after the call, before the looper has run, so the URL is marked as
        // downloading at once.
        assertTrue(DownloadManager.getInstance().isDownloading(pack.getZIPPath()));
        recorder.await();

        // Progress reports are dropped, so their number does not matter; exactly start and then
        // success must remain.
        assertEquals(Arrays.asList("start", "success"), recorder.ends());
        assertFalse(DownloadManager.getInstance().isDownloading(pack.getZIPPath()));
        String[] files = new File(dir).list();
        Arrays.sort(files);
        assertEquals(Arrays.asList("1.png", "2.png", "3.png", "icon.png"), Arrays.asList(files));
        assertFalse(new File(dir + ".tmp").exists());
        assertFalse(new File(dir + ".zip").exists());

        // Recorded as the sticker bar records a finished pack, then read back after the holder was
        // closed and opened again, as the store screen and the sticker bar do.
        StickerEntity entity = new StickerEntity();
        entity.uid = pack.getUniqid();
        entity.icon = pack.getStickerIcon();
        entity.path = dir;
        entity.name = pack.getName();
        // Inserted twice; the single row read back below shows that a second insert with the same
        // uid adds no duplicate.
        offMain(() -> {
            AppDatabase.getInstance(context).database.stickerDao().insertAll(entity);
            AppDatabase.getInstance(context).database.stickerDao().insertAll(entity);
            return null;
        });
        // Drops the singleton, so the next getInstance opens the database again and the row has to
        // be read back from storage.
        closeDatabase();
        List<StickerEntity> rows = offMain(() -> AppDatabase.getInstance(context).database.stickerDao().getAll());
        assertEquals(1, rows.size());
        // The uid is the pack's uniqid exactly as the server serves it.
        assertEquals("stickers/Basic/Shapes", rows.get(0).uid);
        assertEquals(dir, rows.get(0).path);
    }

    @Test
    public void failedDownloadLeavesNoFileAndCanBeRetried() throws Exception {
        String path = Environment.getExternalStorageDirectory() + "/missing.gif";
        String url = server.url() + "files/gifs/Shapes/missing.gif";
        Recorder recorder = new Recorder();

        // The server has no missing.gif, so this call takes the failure path.
        DownloadManager.getInstance().download(true, context, url, path + ".tmp", path, recorder);
        recorder.await();

        assertEquals(Arrays.asList("start", "failure"), recorder.ends());
        // After a failure neither the target nor its .tmp file may remain, and the URL is released
        // so it can be fetched again.
        assertFalse(new File(path).exists());
        assertFalse(new File(path + ".tmp").exists());
        assertFalse(DownloadManager.getInstance().isDownloading(url));
    }

    /** Records the callbacks it hears; they must arrive on the main thread. */
    static class Recorder extends DownloadCallback {
        /**
         * Each event is followed by one space, e.g. "start progress success ".
         */
        final StringBuilder events = new StringBuilder();
        /**
         * volatile so the polling loop in await sees the flag that a callback sets.
         */
        volatile boolean done;

        private void hear(String event) {
            // A callback on any other thread fails here.
            assertEquals(Looper.getMainLooper().getThread(), Thread.currentThread());
            events.append(event).append(' ');
        }

        @Override
        public void onStart() {
            hear("start");
        }

        @Override
        public void onProgress(int current, int max) {
            hear("progress");
        }

        @Override
        public void onSuccess() {
            hear("success");
            done = true;
        }

        @Override
        public void onFailure() {
            hear("failure");
            done = true;
        }

        void await() throws Exception {
            // Spins the main looper until onSuccess or onFailure sets done, and fails after 20 s.
            waitUntil(() -> done);
        }

        /** The events without the progress reports. */
        List<String> ends() {
            // "start progress progress success " becomes [start, success].
            return Arrays.asList(events.toString().replace("progress ", "").trim().split(" "));
        }
    }
}
