/*
 * Starts saving the export described by the "param" extra and prepares the share screen to show
 * its progress. When the activity reports isActive, the work goes to SaverService with the param
 * in a Bundle, and a save receiver is registered. Otherwise a VideoSaver runs in this process with
 * a listener that only logs. The activity is then marked as saving and, if it has a video path,
 * its progress views are bound and reset to 0.
 */
package app.editor.draft;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalio.newvideo.creator.R;
import com.bradalio.newvideo.creator.save.ShareActivity;
import com.bradalio.newvideo.creator.save.guard.SaverService;
import com.bradalio.newvideo.creator.view.VideoSaveProgressView;

public class ShareStartRunnable implements Runnable {
    public final ShareActivity activity;

    public ShareStartRunnable(ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override // java.lang.Runnable
    public void run() {
        ShareParam shareParam = this.activity.getIntent().getParcelableExtra("param");
        if (shareParam == null) {
            // Without a param, nothing is saved and no views are bound.
            return;
        }
        ShareActivity.setVideoPath(this.activity, shareParam.outputPath);
        if (ShareActivity.isActive(this.activity)) {
            Intent intent = new Intent(this.activity.getApplicationContext(), SaverService.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("param", shareParam);
            intent.putExtras(bundle);
            // From Android 8.0, a service started from the background must use
            // startForegroundService and then call startForeground itself; older versions use
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.activity.startForegroundService(intent);
            } else {
                this.activity.startService(intent);
            }
            ShareActivity.registerSaveReceiver(this.activity);
        } else {
            VideoSaver videoSaver = new VideoSaver(this.activity.getApplicationContext(), shareParam);
            videoSaver.processListener = new ExportProgressListener(this, System.currentTimeMillis());
            videoSaver.startSaveFlow();
        }
        ShareActivity.setSaving(this.activity, true);
        // With a null or empty path, binding the views is skipped, even though the save has
        // already been started.
        if (TextUtils.isEmpty(ShareActivity.getVideoPath(this.activity))) {
            return;
        }
        ShareActivity.setSaveLayout(this.activity, (RelativeLayout) this.activity.findViewById(R.id.saveing_info));
        ShareActivity.setProgressView(this.activity, (VideoSaveProgressView) this.activity.findViewById(R.id.video_progress));
        ShareActivity.setPercentText(this.activity, (TextView) this.activity.findViewById(R.id.save_progree));
        ShareActivity.setProgressText(this.activity, (TextView) this.activity.findViewById(R.id.save_info));
        ShareActivity.setShareHintText(this.activity, (TextView) this.activity.findViewById(R.id.save_path2));
        ShareActivity.setResultLayout(this.activity, (FrameLayout) this.activity.findViewById(R.id.saved_info));
        ShareActivity.setThumbnailView(this.activity, (ImageView) this.activity.findViewById(R.id.video_thumb));
        ShareActivity.setInfoText(this.activity, (TextView) this.activity.findViewById(R.id.save_path));
        // The progress display starts at 0 before any update arrives.
        ShareActivity.updateProgress(this.activity, 0);
        ShareActivity.getThumbnailView(this.activity).setOnClickListener(new ShareRetryClickListener(this));
    }
}
