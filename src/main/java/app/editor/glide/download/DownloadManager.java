/*
 * Runs downloads on the shared background pool, with at most one job per URL at a time. start
 * binds the caller's callback to the destination path and claims the URL; a claimed URL gets a job
 * that fetches into a temporary file and renames it into place, and for a zip also unpacks it and
 * deletes the archive. Events go through dispatch, which snapshots the callbacks bound to the path
 * and unbinds them on the final event. The shared set and map are guarded by the instance's
 * monitor.
 */
package app.editor.glide.download;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.editor.glide.BackgroundExecutor;
import app.util.FileUtil;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads material files: each goes to a temporary file first and is renamed to its final path
 * when complete, so a final path only ever holds a whole file. Running downloads are known by URL;
 * callbacks are bound to the final path (a row that is redrawn binds its callback again). With
 * {@code onMainThread} the callbacks run on the main thread.
 */
public class DownloadManager {
    private static final DownloadManager INSTANCE = new DownloadManager();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * URLs with a job under way. start adds a URL and the job removes it at its end, which keeps
     * the one-job-per-URL rule.
     */
    private final Set<String> running = new HashSet<>();
    /**
     * Callbacks keyed by final path, which for a zip is the unpack folder. Each callback sits in
     * at most one list at a time.
     */
    private final Map<String, List<DownloadCallback>> callbacks = new HashMap<>();

    public static DownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isDownloading(String url) {
        return url != null && running.contains(url);
    }

    /** Binds a callback to the download that ends at {@code finalPath}, and unbinds it from any other. */
    public synchronized void addCallback(DownloadCallback callback, String finalPath) {
        if (callback == null || finalPath == null) {
            return;
        }
        for (List<DownloadCallback> list : callbacks.values()) {
            // Removing the callback from every list first means a reused callback stops hearing
            // about the path it was bound to before.
            list.remove(callback);
        }
        List<DownloadCallback> list = callbacks.get(finalPath);
        if (list == null) {
            list = new ArrayList<>();
            callbacks.put(finalPath, list);
        }
        list.add(callback);
    }

    /** Downloads {@code url} to {@code tmpPath}, then renames it to {@code finalPath}. */
    public void download(boolean onMainThread, Context context, String url, String tmpPath, String finalPath,
                         DownloadCallback callback) {
        // A null zipPath makes the job rename the temporary file straight to finalPath.
        start(onMainThread, url, tmpPath, null, finalPath, callback);
    }

    /** Downloads a zip to {@code tmpPath}, renames it to {@code zipPath} and unpacks it into {@code dir}. */
    public void downloadAndUnzip(boolean onMainThread, Context context, String url, String tmpPath, String zipPath,
                                 String dir, DownloadCallback callback) {
        // Here dir takes the finalPath role, so callbacks bind to the unpack folder.
        start(onMainThread, url, tmpPath, zipPath, dir, callback);
    }

    private void start(final boolean onMainThread, final String url, final String tmpPath, final String zipPath,
                       final String finalPath, DownloadCallback callback) {
        synchronized (this) {
            addCallback(callback, finalPath);
            // A second request for a URL that is already running only binds its callback and
            // returns, so it hears the existing job's events. A null URL binds the callback and
            // starts nothing.
            if (url == null || !running.add(url)) {
                return;
            }
        }
        BackgroundExecutor.getInstance().execute(() -> {
            // onStart reaches only the callbacks bound at this moment; callbacks added later still
            // get progress and the final event.
            dispatch(onMainThread, finalPath, false, DownloadCallback::onStart);
            boolean ok = false;
            try {
                fetch(onMainThread, url, new File(tmpPath), finalPath);
                if (zipPath == null) {
                    rename(new File(tmpPath), new File(finalPath));
                } else {
                    rename(new File(tmpPath), new File(zipPath));
                    unzip(new File(zipPath), new File(finalPath));
                    new File(zipPath).delete();
                }
                ok = true;
            } catch (IOException e) {
                FileUtil.log("download", url + ": " + e);
                // On failure, the partial temporary file, the archive and any partly filled unpack
                // folder are deleted, so no half result stays at a final path.
                new File(tmpPath).delete();
                if (zipPath != null) {
                    new File(zipPath).delete();
                    FileUtil.deleteFile(finalPath);
                }
            }
            synchronized (DownloadManager.this) {
                // The URL is freed before the final event, so a callback reacting to failure can
                // start the same download again.
                running.remove(url);
            }
            dispatch(onMainThread, finalPath, true, ok ? DownloadCallback::onSuccess : DownloadCallback::onFailure);
        });
    }

    private void fetch(boolean onMainThread, String url, File tmp, String finalPath) throws IOException {
        File parent = tmp.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            // An unknown length comes back as -1, which leaves max at 0 or below and turns
            // progress reporting off.
            final int max = (int) body.contentLength();
            int done = 0;
            int reported = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    // Reported at most once per percent, so the main thread is not flooded.
                    if (max > 0 && done * 100L / max != reported) {
                        // The long multiply keeps done*100 from overflowing an int. For example,
                        // max 1,000,000 and done 15,000 give 1, and later reads report nothing
                        // until done reaches 20,000.
                        reported = (int) (done * 100L / max);
                        final int current = done;
                        dispatch(onMainThread, finalPath, false, cb -> cb.onProgress(current, max));
                    }
                }
            }
        }
    }

    private static void rename(File from, File to) throws IOException {
        File parent = to.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // An existing target is deleted first because File.renameTo may fail when the destination
        // exists.
        to.delete();
        if (!from.renameTo(to)) {
            throw new IOException("cannot rename " + from + " to " + to);
        }
    }

    private static void unzip(File zip, File dir) throws IOException {
        dir.mkdirs();
        // The trailing separator makes the prefix test below reject a sibling folder whose name
        // starts the same, as well as entries that climb out with "..".
        String base = dir.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (!file.getCanonicalPath().startsWith(base)) {
                    throw new IOException("zip entry outside its folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created for files whose directory entries are missing or come
                // later in the archive.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
    }

    private interface Event {
        void send(DownloadCallback callback);
    }

    /** Sends an event to the callbacks bound to finalPath; a last event also unbinds them. */
    private void dispatch(boolean onMainThread, final String finalPath, final boolean last, final Event event) {
        Runnable send = () -> {
            List<DownloadCallback> targets;
            synchronized (DownloadManager.this) {
                // On the last event, remove unbinds the callbacks, so a later download to the same
                // path starts with none. The copy lets the callbacks run outside the lock while
                // the map changes.
                List<DownloadCallback> list = last ? callbacks.remove(finalPath) : callbacks.get(finalPath);
                targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
            }
            for (DownloadCallback callback : targets) {
                event.send(callback);
            }
        };
        if (onMainThread) {
            BackgroundExecutor.MainHandlerHolder.getInstance().handler.post(send);
        } else {
            send.run();
        }
    }
}
