/*
 * Lists GIF materials and lets the user download or pick one. When the view is created, the
 * fragment requests the GIF groups through the Retrofit ApiService, and GifResponseCallback
 * handles the reply. Each GIF maps to a file under the app's .mediastudio gif folder.
 * startDownload either fetches that file through DownloadManager, or, when it already exists, logs
 * the group name, posts a GifSelectedEvent with the local path and finishes the host activity. The
 * fragment registers on EventBus in onCreate and unregisters in onDestroy, and a type 18
 * MessageEvent redraws the adapter.
 */
package app.material.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import app.util.AppUtils;
import app.util.FileUtil;
import app.editor.event.GifSelectedEvent;
import app.editor.event.MessageEvent;
import app.editor.glide.download.DownloadCallback;
import app.editor.glide.download.DownloadManager;
import app.material.ui.api.ApiClient;
import app.material.ui.api.ApiService;

import com.bradalio.newvideo.creator.material.bean.gif.GIFBean;
import com.bradalio.newvideo.creator.material.bean.gif.GIFGroupBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class GifFragment extends BaseFragment<GIFBean> implements GifItemAdapter.MediaDownloadListener<GIFBean> {
    /**
     * Null until it is assigned outside this class. The event handler and startDownload both check
     * it for null, and startDownload reads its groups to find a group name for logging.
     */
    public GifGroupAdapter adapter;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events stop reaching this fragment once it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        EventBus.getDefault().register(this);
        try {
            Context context=getContext();
            // One-time pass: the flag is written before processPath runs, so a failure inside it
            // is not retried on a later start. Any exception here is only logged.
            String gif_ff=FileUtil.getPrefString(context,"vlog","gif_ff");
            if (TextUtils.isEmpty(gif_ff)) {
                if (context != null) {
                    FileUtil.putPrefString(context,"vlog","gif_ff","gif_ff");
                    // The one-time pass scans the .picsjoin gif folder, while getSavePath stores
                    // files under .mediastudio, so the two locations differ.
                    File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.picsjoin/" + context.getPackageName() + "/gif/");
                    if (file.exists()) {
                        processPath(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final MessageEvent refreshEvent) {
        // Events of any other type, and events that arrive before the adapter is set, are ignored.
        if (refreshEvent != null && refreshEvent.type == 18 && this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }


    @Override
    public String getSavePath(final GIFBean gifBean) {
        Context context = getContext();
        // Returns null when there is no context, no bean or an empty name. For a name of a.gif the
        // result is the external storage root followed by /.mediastudio/<package>/gif/a.gif.
        if (context != null && gifBean != null && !TextUtils.isEmpty(gifBean.getName())) {
            File gifSdCard = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.mediastudio/" + context.getPackageName() + "/gif/");
            if (!gifSdCard.exists() || !gifSdCard.isDirectory()) {
                // The result of mkdirs is not checked; the exists test below decides, and a folder
                // that still does not exist yields null.
                gifSdCard.mkdirs();
            }
            if (gifSdCard.exists()) {
                String path = gifSdCard.getAbsolutePath() + File.separator + gifBean.getName();
                // The joined path is rejected when its canonical form falls outside the gif
                // folder, so a name that climbs out of the folder gives null.
                if (!isInsideDir(gifSdCard, new File(path))) {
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
            // Appending the separator means the prefix test only passes for a real child. With a
            // base of /x/gif/, the path /x/gif2/a fails, and a name like ../a that resolves to
            // /x/a fails too. Any IOException counts as outside.
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    @Override
    public boolean isDownloaded(final GIFBean gifBean) {
        final String savePath = this.getSavePath(gifBean);
        // A null save path counts as not downloaded, so a bean with no name never reports true.
        return !TextUtils.isEmpty(savePath)
                &&
                AppUtils.fileExists(savePath);
    }


    @Override
    public void startDownload(final GIFBean gifBean, final DownloadCallback downloadCallback) {
        final String localPath = this.getSavePath(gifBean);
        Context context = getContext();
        // Does nothing when there is no context, no save path, or the image URL is already
        // downloading, so repeated taps do not start a second download of the same GIF.
        if (context != null && !TextUtils.isEmpty(localPath) && !DownloadManager.getInstance().isDownloading(gifBean.getImage())) {
            if (isDownloaded(gifBean)) {
                int gid = gifBean.getG_id();
                try {
                    if (context != null && this.adapter != null && this.adapter.getGroups() != null) {
                        List<GIFGroupBean> list = this.adapter.getGroups();
                        for (GIFGroupBean groupBean : list) {
                            // Matches the bean's g_id against the group ids. Only the first match
                            // is logged, and no match logs nothing; any exception during the
                            // lookup is only printed.
                            if (groupBean.getId() == gid) {
                                FileUtil.logEvent(context, "MainFunc", "GIF", groupBean.getName());
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Activity activity = getActivity();
                // The event is posted only while an activity is attached, and finishing that
                // activity closes the picker.
                if (activity != null) {
                    EventBus.getDefault().post(new GifSelectedEvent(localPath));
                    activity.finish();
                }
            } else {
                // Hands DownloadManager the image URL, the save path with a .tmp suffix and the
                // final save path. The caller's callback is passed along to receive the outcome.
                DownloadManager.getInstance().download(true, context, gifBean.getImage(), AppUtils.withSuffix(localPath, ".tmp"), localPath, downloadCallback);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The request runs asynchronously. GifResponseCallback posts a non-null body to the main
        // thread and hides the controls otherwise.
        ApiClient.getInstance(getContext()).getRetrofit().create(ApiService.class).getGifGroups().enqueue(new GifResponseCallback(this));
    }
}
