/*
 * Holds two process-wide singletons: a cached thread pool that makes threads as work arrives and
 * reuses idle ones, and a Handler bound to the main looper, used to post results back to the main
 * thread.
 */
package app.editor.glide;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The program's one background executor, and the handler of the main thread. */
public class BackgroundExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static ExecutorService getInstance() {
        return EXECUTOR;
    }

    public static class MainHandlerHolder {
        private static final MainHandlerHolder INSTANCE = new MainHandlerHolder();
        public final Handler handler = new Handler(Looper.getMainLooper());

        public static MainHandlerHolder getInstance() {
            return INSTANCE;
        }
    }
}
