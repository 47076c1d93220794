/*
 * Shows the progress of a video save that runs in SaverService, then switches to a result screen
 * with a thumbnail and share buttons for the saved file. ConvertReceiver turns the service's
 * broadcasts into messages for ProgressHandler. On the main thread, the handler either updates the
 * progress views or, for a value above 100, shows the result and runs a long chain of rate-dialog
 * checks kept in preferences. The fields videoPath, saving and receiver are shared by all these
 * paths. The view fields must be set through the static setters before any progress message
 * arrives. registerSaveReceiver must run before the service broadcasts, or its progress is never
 * seen.
 */
package com.bradalio.newvideo.creator.save;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import app.util.FileUtil;
import app.util.AppUtils;
import app.editor.ads.AdBannerLoader;
import app.rate.EmptyDismissListener;
import app.rate.RateManager;
import app.editor.draft.BackFinishListener;
import app.editor.draft.BackStopListener;
import app.editor.draft.HomeFinishListener;
import app.editor.draft.HomeStopListener;
import app.editor.draft.ScanPreviewListener;
import app.editor.draft.ScanThumbnailListener;
import app.editor.draft.ShareBackClickListener;
import app.editor.draft.ShareOpenClickListener;
import app.editor.draft.ShareScanCompleteListener;
import app.editor.draft.ShareStartRunnable;
import app.editor.draft.ShareUriScanListener;
import app.editor.glide.ConfirmDialog;
import app.editor.glide.SharePackages;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.save.guard.SaverService;
import com.bradalio.newvideo.creator.utils.base.BaseActivity;
import com.bradalio.newvideo.creator.view.VideoSaveProgressView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Random;

public class ShareActivity extends BaseActivity {
    /**
     * Full path of the saved video; the last segment after '/' is what the info and hint texts
     * show.
     */
    public String videoPath;
    public VideoSaveProgressView progressView;
    public TextView percentText;
    public TextView infoText;
    public FrameLayout resultLayout;
    public RelativeLayout saveLayout;
    public ImageView thumbnailView;
    public ConvertReceiver receiver;
    public TextView progressText;
    public TextView shareHintText;
    /**
     * True while a save is in progress. It picks which confirm dialog back and home show, and
     * whether startProgress keeps the screen on. The receiver clears it on finish, server finish
     * and every stop state; a FINISHED broadcast is acted on only while it is still true.
     */
    public boolean saving = false;
    /**
     * Starts true and is read only through isActive.
     */
    public boolean active = true;
    /**
     * Created in onCreate on the main thread, so ConvertReceiver's messages are handled on that
     * thread.
     */
    public ProgressHandler handler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // Records the "share" choice as soon as the screen opens.
        logShareChoice("share");
        handler = new ProgressHandler(this);
        findViewById(R.id.share_back).setOnClickListener(new ShareBackClickListener(this));
        findViewById(R.id.share_home_v).setOnClickListener(new ShareOpenClickListener(this));
        // Posting to the decor view delays ShareStartRunnable until after onCreate returns and the
        // view is attached, so it runs against a laid-out window.
        getWindow().getDecorView().post(new ShareStartRunnable(this));
        FrameLayout adLayout = findViewById(R.id.ad_banner);
        new AdBannerLoader(this, adLayout, false).load();
    }

    @Override
    public void onDestroy() {
        // Unregistering twice throws, so the field is nulled after the first unregister; the
        // handler does the same after a finished save, which is why this checks for null.
        super.onDestroy();
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }

        // Stops the saver when the screen goes away, whether or not the save had finished.
        stopSaverService();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here (returning true) so the activity never closes without the confirm
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            confirmBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public final void logShareChoice(String event) {
        try {
            // Logging failures are swallowed so analytics can never break the share flow.
            FileUtil.logEvent(this, "CommonRate", "Share2EditOrHome", event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generic share: with no package set, the system lets the user pick any app that accepts
     * video/mp4. NEW_TASK starts the target in its own task.
     */
    public final void shareVideo(Uri data) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, data);
            i.setPackage(null);
            i.setType("video/mp4");
            i.putExtra(Intent.EXTRA_TITLE, "Share Video");
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog text and listener depend on saving, so a back press during a save goes to the
     * stop path instead of the plain finish path.
     */
    public final void confirmBack() {
        if (saving) {
            new ConfirmDialog(new BackStopListener(this), this, "Saving,are you sure to back?").show();
        } else {
            new ConfirmDialog(new BackFinishListener(this), this, "Are you sure to back?").show();
        }
    }

    public static void showHomeConfirm(ShareActivity activity) {
        if (activity.saving) {
            new ConfirmDialog(new HomeStopListener(activity), activity, "Saving, are you sure to return to the homepage?").show();
        } else {
            new ConfirmDialog(new HomeFinishListener(activity), activity, "Are you sure to return to the homepage?").show();
        }
    }

    /**
     * Called by ProgressHandler once the save is done. It hides the progress layout, then needs a
     * content Uri for the file: a MediaStore insert if the platform accepts it, otherwise a media
     * scan whose listener gets the Uri later. If the file is missing, only the layout switch
     * happens.
     */
    public static void showResult(ShareActivity activity) {
        activity.saveLayout.setVisibility(View.GONE);
        activity.resultLayout.setVisibility(View.VISIBLE);
        File file = new File(activity.videoPath);
        if (file.exists()) {
            try {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                Uri uri = insertVideo(activity, values);
                if (uri != null) {
                    // Glide loads the video Uri into the thumbnail view; the scan branch below
                    // hands the same job to ScanThumbnailListener.
                    Glide.with(activity).load(uri).into(activity.thumbnailView);
                } else {
                    try {
                        MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{activity.videoPath},
                                null, new ScanThumbnailListener(activity));
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // For videoPath "/sdcard/Movies/clip.mp4", lastIndexOf('/') + 1 points past the final
            // slash, giving "clip.mp4"; a path with no slash gives index 0 and the whole string.
            String result = activity.videoPath.substring(activity.videoPath.lastIndexOf('/') + 1);
            String strShared = activity.getResources().getString(R.string.share_to);
            String strApp = activity.getResources().getString(R.string.app_name);
            String all = AppUtils.appendToString(new StringBuilder().append(strShared).append(" : ").append(strApp), "/\n", result);
            activity.infoText.setText(all);

            // The four share buttons get listeners only here, that is, only after a finished save
            // whose file exists.
            activity.findViewById(R.id.share_instagram).setOnClickListener(activity.new InstagramShareListener());
            activity.findViewById(R.id.share_facebook).setOnClickListener(activity.new FacebookShareListener());
            activity.findViewById(R.id.share_youtube).setOnClickListener(activity.new YoutubeShareListener());
            activity.findViewById(R.id.share_more).setOnClickListener(activity.new MoreShareListener());
        }
    }

    /**
     * Opens the saved video in a viewer. It does nothing while saving or with no path, and it
     * takes the Uri the same way as showResult: insert first, else scan and let
     * ShareUriScanListener continue.
     */
    public static void openVideo(ShareActivity activity) {
        if (!activity.saving && activity.videoPath != null) {
            File file = new File(activity.videoPath);
            if (file.exists()) {
                try {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                    Uri uri = insertVideo(activity, values);
                    if (uri != null) {
                        activity.viewVideo(uri);
                    } else {
                        try {
                            MediaScannerConnection.scanFile(activity.getApplicationContext(), new String[]{activity.videoPath},
                                    null, new ShareUriScanListener(activity));
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fire-and-forget scan with no callback, used after a finished save so media apps can see the
     * file; any Throwable is dropped.
     */
    public final void scanFile(String path) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path},
                    null, null);
        } catch (Throwable e) {

        }
    }

    public final void viewVideo(Uri data) {
        if (data != null) {
            try {

                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(data, "video/*");
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the activity weakly, so queued progress messages do not keep a destroyed activity in
     * memory.
     */
    public static class ProgressHandler extends Handler {

        public WeakReference<ShareActivity> activityRef;

        public ProgressHandler(ShareActivity activity) {
            activityRef = new WeakReference<ShareActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ShareActivity activity = activityRef.get();
            // The activity was collected; the message is dropped with no UI work.
            if (activity == null) {
                return;
            }
            // arg1 is 0..99 for progress (clamped by ConvertReceiver) or 111 for a finished save.
            int progress = msg.arg1;
            boolean isSavedFinish = false;
            if (progress > 0) {
                // Runs for 111 too, but by then the receiver has already cleared saving, so
                // startProgress does not set the flag again.
                activity.startProgress();
            }
            // A finished save is signalled with a value above 100
            if (progress > 100) {
                ShareActivity.showResult(activity);
                isSavedFinish = true;
                RateManager rateManager = new RateManager(false);
                // Decide whether the rate dialog may be shown now
                if (rateManager.config != null) {
                    // A stored non-zero number blocks the dialog. An empty value, or one that
                    // fails to parse (it counts as 0), lets it through: "1" blocks, "abc" does
                    // not.
                    String dontShowAgain = FileUtil.getPrefString(activity, "vlog_rate_prefs", "rate_dont_show_again");
                    boolean canShow = true;
                    if (!TextUtils.isEmpty(dontShowAgain)) {
                        long dontShowAgain_cnt = 0;
                        try {
                            dontShowAgain_cnt = Long.parseLong(dontShowAgain);
                        } catch (Exception e) {
                        }
                        if (dontShowAgain_cnt != 0) {
                            canShow = false;
                        }
                    }
                    if (canShow) {
                        // Same rule for the already-rated mark kept in a second preferences file.
                        String is_already_rate = FileUtil.getPrefString(activity, "sp_rate_prefs", "is_already_rate");
                        if (!TextUtils.isEmpty(is_already_rate)) {
                            long is_already_rate_cnt = 0;
                            try {
                                is_already_rate_cnt = Long.parseLong(is_already_rate);
                            } catch (Exception e) {
                            }
                            if (is_already_rate_cnt != 0) {
                                canShow = false;
                            }
                        }
                        if (canShow) {
                            // Inside this block config is non-null, so probable is always
                            // rateProportion. nextInt(100) + 1 is 1..100 and the dialog passes
                            // when it is <= probable; for example, 30 gives about a 30% chance, <=
                            // 0 never passes and >= 100 always passes.
                            long probable = 100L;
                            if (null != rateManager.config) {
                                probable = rateManager.config.rateProportion;
                            }
                            if (probable <= 0L) {
                                canShow = false;
                            } else {
                                long randomNumber = new Random().nextInt(100) + 1;
                                if (randomNumber > probable) {
                                    canShow = false;
                                }
                            }
                        }
                    }
                    // These session counters grow whenever the first gates pass, even if a later
                    // check below blocks the dialog.
                    if (canShow) {
                        if (RateManager.enabled) {
                            RateManager.showIntervalCount = RateManager.showIntervalCount + 1;
                        } else {
                            RateManager.showCount = RateManager.showCount + 1;
                        }
                        // Position gate: 2 passes in both modes, 1 passes only when
                        // RateManager.enabled is set, and any other value passes only when it is
                        // not. For example, enabled with position 0 fails, and not enabled with
                        // position 0 passes.
                        boolean canShow2 = false;
                        long position = 0L;
                        if (rateManager.config != null) {
                            position = rateManager.config.ratePosition;
                        }
                        if (position == 2L) {
                            canShow2 = true;
                        }
                        if (RateManager.enabled && position == 1L) {
                            canShow2 = true;
                        } else if (!RateManager.enabled && position != 1L) {
                            canShow2 = true;
                        }
                        if (canShow2 && rateManager.config != null) {
                            // Comma-separated SDK levels that may not see the dialog. With "29,30"
                            // on API 30 it is blocked. If the string is null, split throws, the
                            // exception is printed and the gate stays open.
                            String deviceString = rateManager.config.androidVersion;
                            try {
                                String[] array = deviceString.split(",");
                                int androidVersion = Build.VERSION.SDK_INT;
                                for (String s : array) {
                                    if (s.equals("" + androidVersion)) canShow2 = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (canShow2 && rateManager.config != null) {
                            // Same rule against Build.MODEL, with exact, case-sensitive matches on
                            // the comma-separated model names.
                            String deviceString = rateManager.config.device;
                            try {
                                String[] array = deviceString.split(",");
                                String model = Build.MODEL;
                                for (String s : array) {
                                    if (s.equals(model)) canShow2 = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        if (canShow2) {
                            // A rateTime of 100 or more means "at least rateTime - 100" and
                            // smaller values mean "exactly". So 103 passes for currentTime >= 3
                            // while 3 passes only when currentTime == 3.
                            int rateTime = 101;
                            if (rateManager.config != null) {
                                rateTime = rateManager.config.rateTime;
                            }
                            int currentTime = RateManager.getRateTime(activity);
                            boolean isContinuous = false;
                            if (rateTime >= 100) {
                                isContinuous = true;
                                rateTime = rateTime - 100;
                            }
                            if (isContinuous) {
                                if (currentTime < rateTime) {
                                    canShow2 = false;
                                }
                            } else {
                                if (currentTime != rateTime) {
                                    canShow2 = false;
                                }
                            }
                        }
                        if (canShow2) {
                            // The minimum session count comes from homePageShowTime when enabled
                            // and from sharePageShowTime otherwise, matched against the counter
                            // raised above.
                            int showCount = 1;
                            if (RateManager.enabled) {
                                if (rateManager.config != null) {
                                    showCount = rateManager.config.homePageShowTime;
                                }
                                if (RateManager.showIntervalCount < showCount) {
                                    canShow2 = false;
                                }
                            } else {
                                if (rateManager.config != null) {
                                    showCount = rateManager.config.sharePageShowTime;
                                }
                                if (RateManager.showCount < showCount) {
                                    canShow2 = false;
                                }
                            }
                        }
                        if (canShow2) {
                            // Daily cap on dialogs; -1 turns off the whole daily block below.
                            long rateInterval = 3L;
                            if (rateManager.config != null) {
                                rateInterval = rateManager.config.rateMaxTimesPerDay;
                            }
                            if (rateInterval != -1L) {

                                long todayShowCnt = 0;
                                long systemLastShowTime;
                                // The first run with no stored time writes now, but the local
                                // value stays 0, so the 24-hour check below is true and writes now
                                // again with a reset count.
                                String last_show_time = FileUtil.getPrefString(activity, "sp_rate_prefs", "last_show_time");
                                if (!TextUtils.isEmpty(last_show_time)) {
                                    try {
                                        systemLastShowTime = Long.parseLong(last_show_time);
                                    } catch (Exception e) {
                                        systemLastShowTime = 0;
                                    }
                                } else {
                                    systemLastShowTime = 0;
                                    String all = AppUtils.newBuilder("").append(System.currentTimeMillis()).toString();
                                    FileUtil.putPrefString(activity, "sp_rate_prefs", "last_show_time", all);
                                }
                                String today_show_cnt = FileUtil.getPrefString(activity, "sp_rate_prefs", "today_show_cnt");
                                if (!TextUtils.isEmpty(today_show_cnt)) {
                                    try {
                                        todayShowCnt = Long.parseLong(today_show_cnt);
                                    } catch (Exception e) {
                                    }
                                } else {
                                    todayShowCnt = 0;
                                    FileUtil.putPrefString(activity, "sp_rate_prefs", "today_show_cnt", "0");
                                }
                                // The day is a rolling 86,400,000 ms (24 h) window since
                                // last_show_time, not a calendar day; once it has passed, the
                                // window restarts and the count goes back to 0.
                                if (System.currentTimeMillis() - systemLastShowTime > 86400000L) {
                                    String all = AppUtils.newBuilder("").append(System.currentTimeMillis()).toString();
                                    FileUtil.putPrefString(activity, "sp_rate_prefs", "last_show_time", all);
                                    FileUtil.putPrefString(activity, "sp_rate_prefs", "today_show_cnt", "0");
                                    todayShowCnt = 0;
                                }
                                // With a cap of 3 and a stored count of 3, the dialog is blocked
                                // and show_interval_times is set to getRateInterval + 1.
                                if ((int) todayShowCnt >= rateInterval) {
                                    String all = AppUtils.withSuffix("", rateManager.getRateInterval(activity) + 1L);
                                    FileUtil.putPrefString(activity, "sp_rate_prefs", "show_interval_times", all);
                                    canShow2 = false;
                                }
                            }
                        }
                        if (canShow2) {
                            // The interval gate applies only after at least one recorded show and
                            // with a positive interval. Below the interval it blocks and calls
                            // updateShowIntervalTimes(false); otherwise it passes with true.
                            long cnt = RateManager.getTotalShowCount(activity);
                            if (cnt > 0) {
                                long interval = rateManager.getRateInterval(activity);
                                if (interval > 0) {
                                    long hasShowCnt = RateManager.getShowIntervalTimes(activity);
                                    if (hasShowCnt < interval) {
                                        canShow2 = false;
                                        RateManager.updateShowIntervalTimes(activity, false);
                                    } else {
                                        RateManager.updateShowIntervalTimes(activity, true);
                                    }
                                }
                            }
                        }
                        if (canShow2) {
                            // Commits a show: the daily count goes up by one before the dialog
                            // opens, so a failure in showRateDialog still uses up the daily slot.
                            long todayShowCnt = 0;
                            String today_show_cnt = FileUtil.getPrefString(activity, "sp_rate_prefs", "today_show_cnt");
                            if (!TextUtils.isEmpty(today_show_cnt)) {
                                try {
                                    todayShowCnt = Long.parseLong(today_show_cnt);
                                } catch (Exception e) {
                                }
                            }
                            String all = AppUtils.withSuffix("", todayShowCnt + 1L);
                            FileUtil.putPrefString(activity, "sp_rate_prefs", "today_show_cnt", all);

                            // With rateMaxTimes 3, a prior total of 0 or 1 is raised by one; at a
                            // prior total of 2 it becomes 3 and markAlreadyRated runs, since 2 >=
                            // 3 - 1. A value of -1 skips both.
                            long rateMaxTimes = 999;
                            if (rateManager.config != null)
                                rateMaxTimes = rateManager.config.rateMaxTimes;
                            if (rateMaxTimes > -1) {
                                long showCnt = RateManager.getTotalShowCount(activity);
                                if (showCnt < rateMaxTimes) {
                                    String total = AppUtils.withSuffix("", RateManager.getTotalShowCount(activity) + 1L);
                                    FileUtil.putPrefString(activity, "sp_rate_prefs", "total_show_cnt", total);
                                }
                                if (showCnt >= rateMaxTimes - 1) {
                                    RateManager.markAlreadyRated(activity);
                                }
                            }
                            try {
                                // Dialog errors are only printed, so the cleanup after the
                                // finished save still runs.
                                rateManager.showRateDialog(activity, new EmptyDismissListener(rateManager));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } else {
                // Values 0..100 land here; 0 updates the views but, unlike positive values, does
                // not call startProgress.
                ShareActivity.updateProgress(activity, progress);
            }
            // After a finished save the receiver is unregistered and the service stopped, so later
            // broadcasts are not handled.
            if (isSavedFinish) {
                try {
                    if (ShareActivity.getReceiver(activity) != null) {
                        activity.unregisterReceiver(ShareActivity.getReceiver(activity));
                        ShareActivity.setReceiver(activity, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ShareActivity.stopSaverService(activity);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Each call makes the progress layout visible and the result layout invisible again. It
     * dereferences every view field, so they must all be set first; only the hint text is guarded.
     */
    public static void updateProgress(ShareActivity activity, int percent) {

        activity.saveLayout.setVisibility(View.VISIBLE);
        activity.resultLayout.setVisibility(View.INVISIBLE);
        activity.progressView.setCurrent(percent);
        activity.percentText.setText(percent + "%");
        activity.progressText.setText("Save Video：" + percent + "%");

        try {
            String result = activity.videoPath.substring(activity.videoPath.lastIndexOf('/') + 1);
            String strShared = activity.getResources().getString(R.string.share_to);
            String strApp = activity.getResources().getString(R.string.app_name);
            // Same file-name rule as showResult: "/x/clip.mp4" shows as "<share_to> :
            // <app_name>/\nclip.mp4".
            String all = strShared + " : " + strApp + "/\n" + result;
            activity.shareHintText.setText(all);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so it reads and writes the activity's saving flag and posts to its handler.
     * Registered without a Handler, so onReceive runs on the main thread.
     */
    public class ConvertReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(android.content.Context context, android.content.Intent intent) {
            // A broadcast with no "state" extra reads as -1.
            int state = intent.getIntExtra("state", -1);
            if (state == SaverService.INTENT_RECEIVER_STATE_DOING) {
                int p = intent.getIntExtra("step", 0);
                // Clamps the step to 0..99 so progress messages never reach the finished value:
                // 150 becomes 99, -5 becomes 0, and a missing step is 0.
                if (p < 0) {
                    p = 0;
                }
                if (p >= 100) {
                    p = 99;
                }
                Message message = new Message();
                message.arg1 = p;
                handler.sendMessage(message);
                FileUtil.logD("Saver", "save progress:" + p);
            } else if (state == SaverService.INTENT_RECEIVER_STATE_FINISHED) {
                // Repeated FINISHED broadcasts are ignored, since the first one clears saving.
                if (!saving) {
                    return;
                }
                saving = false;
                scanFile(getVideoPath(ShareActivity.this));
                Message message = new Message();
                // 111 is above 100, so ProgressHandler treats it as the finished signal.
                message.arg1 = 111;
                handler.sendMessage(message);
                clearKeepScreenOn(ShareActivity.this);
            } else if (state != SaverService.INTENT_RECEIVER_STATE_STOPED &&
                    state != SaverService.INTENT_RECEIVER_STATE_STOPED_VIDEO_DESTROY &&
                    state != SaverService.INTENT_RECEIVER_STATE_STOPED_AUDIO_DESTROY &&
                    state != SaverService.INTENT_RECEIVER_STATE_STOPED_NO_VIDEO_DECODEC &&
                    state != SaverService.INTENT_RECEIVER_STATE_STOPED_NO_AUDIO_DECODEC) {
                // The server-finish state only clears saving. It shows no result and does not
                // unregister, and any other unlisted state is ignored.
                if (state == SaverService.INTENT_RECEIVER_STATE_SERVER_FINISH) {
                    saving = false;
                }
            } else {
                // Any stop or decoder-failure state ends the screen without a result.
                saving = false;
                ShareActivity.this.finish();
            }
        }
    }

    /**
     * True only when a running service's class name exactly equals serviceName. A null or empty
     * list gives false.
     */
    public boolean isServiceRunning(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (serviceList == null || serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stops SaverService only when isServiceRunning reports it; any failure is printed and
     * dropped.
     */
    public final void stopSaverService() {
        try {
            if (isServiceRunning(this, SaverService.ACTION_INTENT_RECEIVER)) {
                Intent intent = new Intent(getApplicationContext(), SaverService.class);
                stopService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class FacebookShareListener implements View.OnClickListener {
        FacebookShareListener() {
        }

        @Override
        public void onClick(View view) {
            // All checks (empty package, missing file, app not installed) happen inside
            // shareToPackage.
            shareToPackage(SharePackages.FACEBOOK);
        }
    }

    private class InstagramShareListener implements View.OnClickListener {
        InstagramShareListener() {
        }

        @Override
        public void onClick(View view) {
            shareToPackage(SharePackages.INSTAGRAM);
        }
    }

    private class YoutubeShareListener implements View.OnClickListener {
        YoutubeShareListener() {
        }

        @Override
        public void onClick(View view) {
            // Checks that the file exists before calling shareToPackage, which checks it again.
            File file = new File(getVideoPath(ShareActivity.this));
            if (file.exists()) {
                shareToPackage(SharePackages.YOUTUBE);
            }

        }
    }

    public class MoreShareListener implements View.OnClickListener {
        /**
         * Gives the outer activity to whoever holds this listener, such as the ScanPreviewListener
         * created in onClick.
         */
        public final ShareActivity activity = ShareActivity.this;

        MoreShareListener() {
        }

        @Override
        public void onClick(View view) {
            // A null path returns early, because new File(null) would throw.
            if (getVideoPath(ShareActivity.this) == null) {
                return;
            }
            File file = new File(getVideoPath(ShareActivity.this));
            if (file.exists()) {
                try {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                    // Same Uri rule as showResult: share right away if the insert works, otherwise
                    // let ScanPreviewListener receive the scanned Uri.
                    Uri uri = insertVideo(ShareActivity.this, values);
                    if (uri != null) {
                        shareVideo(uri);
                    } else {
                        try {
                            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{getVideoPath(ShareActivity.this)},
                                    null, new ScanPreviewListener(this));
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shares to one app by package name. An empty package, null path or missing file returns
     * silently; a package that is not installed shows a toast.
     */
    public void shareToPackage(String pkg) {
        if (pkg == null || pkg.length() <= 0) {
            return;
        }
        if (videoPath == null) {
            return;
        }
        File file = new File(videoPath);
        if (!file.exists()) {
            return;
        }

        PackageInfo pinfo = null;
        try {
            // getPackageInfo throws when the package is absent, which leaves pinfo null.
            pinfo = getPackageManager().getPackageInfo(pkg, 0);
        } catch (Exception e) {
        }

        boolean hasInstalledApp = pinfo != null;
        if (!hasInstalledApp) {
            Toast.makeText(this, "app not installed", Toast.LENGTH_SHORT).show();
        } else {
            try {
                ContentValues values = new ContentValues(1);
                values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                Uri uri = insertVideo(ShareActivity.this, values);
                if (uri != null) {
                    sendVideoTo(pkg, uri);
                } else {
                    try {
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath},
                                null, new ShareScanCompleteListener(this, pkg));
                    } catch (Exception e) {
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like shareVideo but limited to the given package and started for a result with request code
     * 10001.
     */
    public final void sendVideoTo(String shareTo, Uri data) {
        try {
            Intent i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_STREAM, data);
            i.setPackage(shareTo);
            i.setType("video/mp4");
            i.putExtra(Intent.EXTRA_TITLE, "Share Video");
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(i, 10001);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static setters that return the value they store; they set the activity's state from outside
     * this class.
     */
    public static String setVideoPath(ShareActivity activity, String videoPath) {
        return activity.videoPath = videoPath;
    }

    public static VideoSaveProgressView setProgressView(ShareActivity activity, VideoSaveProgressView progressView) {
        return activity.progressView = progressView;
    }

    public static TextView setPercentText(ShareActivity activity, TextView percentText) {
        return activity.percentText = percentText;
    }

    public static TextView setInfoText(ShareActivity activity, TextView infoText) {
        return activity.infoText = infoText;
    }

    public static FrameLayout setResultLayout(ShareActivity activity, FrameLayout resultLayout) {
        return activity.resultLayout = resultLayout;
    }

    public static RelativeLayout setSaveLayout(ShareActivity activity, RelativeLayout saveLayout) {
        return activity.saveLayout = saveLayout;
    }

    public static ImageView setThumbnailView(ShareActivity activity, ImageView thumbnailView) {
        return activity.thumbnailView = thumbnailView;
    }

    public static TextView setProgressText(ShareActivity activity, TextView progressText) {
        return activity.progressText = progressText;
    }

    public static TextView setShareHintText(ShareActivity activity, TextView shareHintText) {
        return activity.shareHintText = shareHintText;
    }

    public static boolean setSaving(ShareActivity activity, boolean saving) {
        return activity.saving = saving;
    }

    public static ConvertReceiver setReceiver(ShareActivity activity, ConvertReceiver receiver) {
        return activity.receiver = receiver;
    }

    /**
     * Static getters for the same fields, read by the listener classes.
     */
    public static String getVideoPath(ShareActivity activity) {
        return activity.videoPath;
    }

    public static ImageView getThumbnailView(ShareActivity activity) {
        return activity.thumbnailView;
    }

    public static ConvertReceiver getReceiver(ShareActivity activity) {
        return activity.receiver;
    }

    public static ProgressHandler getHandler(ShareActivity activity) {
        return activity.handler;
    }

    public static boolean isSaving(ShareActivity activity) {
        return activity.saving;
    }

    public static boolean isActive(ShareActivity activity) {
        return activity.active;
    }

    /**
     * Static forwards to the instance methods, taking the activity as an explicit argument.
     */
    public static void showBackConfirm(ShareActivity activity) {
        activity.confirmBack();
    }

    public static void stopSaverService(ShareActivity activity) {
        activity.stopSaverService();
    }

    public static void logShareChoiceFor(ShareActivity activity, String event) {
        activity.logShareChoice(event);
    }

    public static void shareVideoFor(ShareActivity activity, Uri uri) {
        activity.shareVideo(uri);
    }

    public static void viewVideoFor(ShareActivity activity, Uri uri) {
        activity.viewVideo(uri);
    }

    public static void scanPath(ShareActivity activity, String path) {
        activity.scanFile(path);
    }

    public static void sharePackageVideo(ShareActivity activity, String pkg, Uri uri) {
        activity.sendVideoTo(pkg, uri);
    }

    /**
     * Replaces any receiver already registered, so at most one ConvertReceiver listens at a time
     * and progress is not delivered twice.
     */
    public static void registerSaveReceiver(ShareActivity activity) {
        if (activity.receiver != null) {
            activity.unregisterReceiver(activity.receiver);
            activity.receiver = null;
        }
        IntentFilter filter = new IntentFilter();
        ConvertReceiver receiver = activity.new ConvertReceiver();
        setReceiver(activity, receiver);
        // Only broadcasts with the saver's action reach the receiver.
        filter.addAction(SaverService.ACTION_INTENT_RECEIVER);
        // The saver runs in its own process of this app; from API 33 the receiver says whether
        // other apps may reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    /** Keeps the screen on while the save runs; clearKeepScreenOn lifts it when it ends. */
    public final void startProgress() {
        // Nothing happens unless a save is in progress.
        if (saving) {
            getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The saved file's MediaStore entry, or null where the platform refuses an entry by path
     * (Android 10 and later): the callers then take the Uri from a media scan.
     */
    public static Uri insertVideo(Context context, ContentValues values) {
        try {
            return context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Called from the FINISHED branch of ConvertReceiver.
     */
    public static void clearKeepScreenOn(ShareActivity activity) {
        activity.getWindow().clearFlags(
                android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
