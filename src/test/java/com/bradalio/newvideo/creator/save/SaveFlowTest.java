package com.bradalio.newvideo.creator.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.editor.draft.ShareParam;
import app.editor.glide.SharePackages;
import app.editor.media.ClipItem;
import app.editor.media.TimeRange;

import com.bradalio.newvideo.creator.HomeActivity;
import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.save.guard.SaverService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The share screen: the service it starts, the broadcasts that drive it, its result buttons. */
@RunWith(RobolectricTestRunner.class)
public class SaveFlowTest {
    private Application app;
    private ShareParam param;
    private ShareActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        param = new ShareParam();
        param.outputPath = new File(app.getCacheDir(), "1.mp4").getPath();
        param.width = 640;
        param.height = 360;
        TimeRange clip = new TimeRange();
        clip.path = new File(app.getCacheDir(), "clip.mp4").getPath();
        clip.sourceDuration = 2000;
        clip.muted = true;
        param.media = new ArrayList<ClipItem>();
        param.media.add(clip);
        Intent intent = new Intent(app, ShareActivity.class).putExtra("param", param);
        activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaExtractor.reset();
    }

    private void send(int state, int step) {
        app.sendBroadcast(new Intent(SaverService.ACTION_INTENT_RECEIVER).putExtra("state", state).putExtra("step", step));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent clickFor(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The screen starts the service with the parameters; progress, then the result and its shares. */
    @Test
    public void progressThenResultAndShares() throws Exception {
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SaverService.class.getName(), service.getComponent().getClassName());
        assertEquals(param.outputPath, ((ShareParam) service.getParcelableExtra("param")).outputPath);

        send(SaverService.INTENT_RECEIVER_STATE_DOING, 42);
        assertEquals("42%", ((TextView) activity.findViewById(R.id.save_progree)).getText().toString());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        new FileOutputStream(param.outputPath).close();
        send(SaverService.INTENT_RECEIVER_STATE_FINISHED, 42);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.saved_info).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.saveing_info).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.save_path)).getText().toString().endsWith("/\n1.mp4"));
        assertNull(activity.receiver);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent more = clickFor(R.id.share_more);
        assertEquals(Intent.ACTION_SEND, more.getAction());
        assertEquals("video/mp4", more.getType());
        assertNull(more.getPackage());
        assertNotNull(more.getParcelableExtra(Intent.EXTRA_STREAM));

        assertNull(clickFor(R.id.share_facebook));
        assertEquals("app not installed", ShadowToast.getTextOfLatestToast());
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = SharePackages.FACEBOOK;
        shadowOf(app.getPackageManager()).installPackage(facebook);
        Intent send = clickFor(R.id.share_facebook);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(SharePackages.FACEBOOK, send.getPackage());

        Intent view = clickFor(R.id.video_thumb);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
    }

    /** Back asks first (the key no longer leaves on its own); home asks, then opens the home screen. */
    @Test
    public void backAndHomeAskFirst() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog back = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(back.isShowing());
        assertFalse(activity.isFinishing());
        back.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.share_home_v).performClick();
        AlertDialog home = (AlertDialog) ShadowDialog.getLatestDialog();
        home.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(activity.isFinishing());
    }

    /** A clip whose decoder can't be made: the service reports a stop and the share screen closes. */
    @Test
    public void decoderFailureClosesTheShareScreen() throws Exception {
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(param.media.get(0).path),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240), new byte[64]);
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(64, 64,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(java.nio.ByteBuffer in, java.nio.ByteBuffer out) {
                    }

                    @Override
                    public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                        throw new IllegalStateException("no decoder for " + format);
                    }
                }));
        ServiceController<SaverService> service = Robolectric.buildService(SaverService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        for (int i = 0; i < 200 && (!activity.isFinishing() || service.get().videoUtils3 != null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertFalse(activity.saving);
        assertNull(service.get().videoUtils3);
        service.destroy();
    }
}
