/*
 * Drives the save path end to end under Robolectric: the editor's save button and quality dialog
 * build an intent for ShareActivity, the share screen starts SaverService, and the test pumps the
 * main looper until the screen shows its result or finishes. The share activity and the service
 * controller are kept in fields so the helpers can reach them. startShare must run before
 * awaitSaver or click, and the service is built only from whatever service the activity started.
 * tearDown clears the shadow codec and extractor registrations so one test's fake decoder does not
 * carry into the next.
 */
package com.bradalio.newvideo.creator.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.editor.draft.ShareParam;
import app.editor.glide.SharePackages;

import com.bradalio.newvideo.creator.EditorTestSupport;
import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.MainActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.save.guard.SaverService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

/** Save from the editor: the share screen, the saver service it starts, and the result screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SaveFlowTest {
    /**
     * The Robolectric application; its shadow records the activities and services that were
     * started, which the helpers read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by startShare or directly by a test; click and the awaiting lambdas read it, so it must
     * be set before they run.
     */
    private ShareActivity share;
    /**
     * Null until startShare runs; the tests that start it call destroy at their end.
     */
    private ServiceController<SaverService> service;

    /**
     * Registered codecs and extractor tracks are static shadow state, so they are cleared after
     * every test.
     */
    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    /**
     * Runs every task already posted to the main looper, so clicks and posted UI updates take
     * effect before the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the share screen with the editor's intent, and the service with the one it starts. */
    private void startShare(Intent intent) {
        // setup() takes the activity through create, start and resume; the idle afterwards lets it
        // post and run the start of the saver service.
        share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        idle();
        // The activity's started-service intent is taken from the shadow, and the service is
        // created and given one start command (flags 0, startId 1), because Robolectric does not
        // run a started service by itself.
        service = Robolectric.buildService(SaverService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Runs the main looper while the save thread works, until the share screen shows its end. */
    private void awaitSaver(BooleanSupplier seen) throws InterruptedException {
        // Polls up to 800 times at 25 ms, about 20 seconds, so a stuck save fails the assertion
        // that follows instead of hanging the test; each pass idles the looper so results posted
        // by the save thread run.
        for (int i = 0; i < 800 && !seen.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /**
     * Clicks a view on the share screen and returns the next activity the click started, or null
     * when it started none.
     */
    private Intent click(int id) {
        share.findViewById(id).performClick();
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** save, a quality, the share screen's progress, then the saved video and its share buttons. */
    @Test
    public void saveFromEditorThenShare() throws Exception {
        MainActivity editor = EditorTestSupport.openEditor(EditorTestSupport.image("still", 1000));
        editor.findViewById(R.id.save_btn).performClick();
        idle();
        // The save button opens a dialog holding a list; the first row is clicked, and the
        // assertions below expect it to give 480 on the shorter side.
        ListView sides = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        sides.performItemClick(sides.getChildAt(0), 0, 0);
        idle();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), intent.getComponent().getClassName());
        ShareParam param = intent.getParcelableExtra("param");
        // Checks the shorter of width and height, so the assertion holds for either orientation.
        assertEquals(480, Math.min(param.width, param.height));
        assertEquals(1, param.media.size());

        // Registers the stub provider under the real MediaStore authority so the saver's insert of
        // the finished file gets a URI back.
        Robolectric.setupContentProvider(PathMediaStore.class, MediaStore.AUTHORITY);
        startShare(intent);
        awaitSaver(() -> share.findViewById(R.id.saved_info).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, share.findViewById(R.id.saved_info).getVisibility());
        // Only the file name part of outputPath is compared: for a path ending in "/1.mp4",
        // lastIndexOf('/') + 1 gives "1.mp4", so any directory may come before it in the shown
        // text.
        assertTrue(((TextView) share.findViewById(R.id.save_path)).getText().toString()
                .endsWith(param.outputPath.substring(param.outputPath.lastIndexOf('/') + 1)));
        // The keep-screen-on flag must be cleared once the save has ended.
        assertEquals(0, share.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The generic share button sends a video/mp4 ACTION_SEND with no fixed package, leaving
        // the choice of app open.
        Intent more = click(R.id.share_more);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals("video/mp4", more.getType());
        assertNull(more.getPackage());
        // With no Facebook package installed the click starts nothing and shows a toast; once the
        // shadow package manager installs it, the same click targets that package.
        assertNull(click(R.id.share_facebook));
        assertEquals("app not installed", ShadowToast.getTextOfLatestToast());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = SharePackages.FACEBOOK;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        assertEquals(SharePackages.FACEBOOK, click(R.id.share_facebook).getPackage());
        Intent view = click(R.id.video_thumb);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // Destroys the service so it does not outlive the test.
        service.destroy();
    }

    /** MediaStore as platforms before Android 10 keep it: a file's path gives it an entry. */
    public static class PathMediaStore extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues v) { return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Depth-first search: a ListView is returned as is, any other non-group view gives null, and a
     * group returns the first ListView found among its children in order.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView || !(view instanceof ViewGroup)) {
            return view instanceof ListView ? (ListView) view : null;
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Builds the intent the editor would send, without the editor: a 640x360 output in the cache
     * directory from one muted video clip, under the "param" extra that ShareActivity reads.
     */
    private Intent shareIntent() throws Exception {
        ShareParam param = new ShareParam();
        param.outputPath = app.getCacheDir() + "/1.mp4";
        param.width = 640;
        param.height = 360;
        param.media = new java.util.ArrayList<>();
        param.media.add(EditorTestSupport.video("clip", 2000));
        param.media.get(0).muted = true;
        return new Intent(app, ShareActivity.class).putExtra("param", param);
    }

    /** Back asks first (the key does not leave by itself); home asks, then opens the home screen. */
    @Test
    public void backAndHomeAskFirst() throws Exception {
        share = Robolectric.buildActivity(ShareActivity.class, shareIntent()).setup().get();
        // Both the down and the up event of the back key are dispatched; the test then expects a
        // question dialog rather than the screen finishing.
        share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        share.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(back.isShowing());
        // The negative button dismisses the question and the share screen stays open.
        back.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(share.isFinishing());

        // The home button asks as well; its positive button starts HomeActivity with exactly
        // CLEAR_TOP and NEW_TASK and finishes the share screen.
        share.findViewById(R.id.share_home_v).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(share.isFinishing());
    }

    /** A clip whose decoder can't be made: the service reports a stop and the share screen closes. */
    @Test
    public void decoderFailureClosesTheShareScreen() throws Exception {
        Intent intent = shareIntent();
        ShareParam param = intent.getParcelableExtra("param");
        // Registers a fake AVC track for the clip's path, so the saver finds a video track to
        // decode.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(param.media.get(0).path),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360), new byte[64]);
        // CodecConfig(64, 64, ...) sets the fake decoder's input and output buffer sizes; process
        // does nothing because no frame should reach it.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                    }

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        // Thrown when the saver configures its decoder, so the save fails at
                        // decoder setup.
                        throw new IllegalStateException("no decoder");
                    }
                }));
        startShare(intent);
        // Waits for the share screen to finish rather than for the saved-info view.
        awaitSaver(share::isFinishing);
        assertTrue(share.isFinishing());
        // The saving flag is false once the failure has been reported.
        assertFalse(share.saving);
        service.destroy();
    }
}
