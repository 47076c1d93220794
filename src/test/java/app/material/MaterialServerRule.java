package app.material;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.editor.glide.BackgroundExecutor;
import app.material.ui.AppDatabase;
import app.util.FileUtil;

/**
 * Starts the stand-in material server (stubs/material-server) on a free loopback port with a fresh
 * data folder, and points the app at it through the setting "material_server_url". When the test
 * ends it stops the server and closes the material database. Also holds the waits that the material
 * tests share.
 */
public class MaterialServerRule extends ExternalResource {
    private final TemporaryFolder data = new TemporaryFolder();
    private Process process;
    private String url;

    @Override
    protected void before() throws Throwable {
        data.create();
        File source = new File("../stubs/material-server/MaterialServer.java");
        if (!source.isFile()) {
            source = new File("stubs/material-server/MaterialServer.java");
        }
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
                source.getPath(), data.getRoot().getPath(), "0").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        StringBuilder seen = new StringBuilder();
        for (String line; (line = out.readLine()) != null; ) {
            seen.append(line).append('\n');
            int at = line.indexOf("http://127.0.0.1:");
            if (line.startsWith("MaterialServer listening on") && at >= 0) {
                url = line.substring(at, line.indexOf('/', at + "http://".length()) + 1);
                return;
            }
        }
        throw new IllegalStateException("material server did not start:\n" + seen);
    }

    @Override
    protected void after() {
        try {
            closeDatabase();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            if (process != null) {
                process.destroy();
            }
            data.delete();
        }
    }

    /** The server's base URL, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return url;
    }

    /** Sets the app's material server setting to this server. */
    public void pointAppAt(Context context) {
        FileUtil.putPrefString(context, "vlog", "material_server_url", url);
    }

    /** As the material screens do when they leave: closes the database and drops the holder. */
    public static void closeDatabase() throws Exception {
        offMain(() -> {
            AppDatabase holder = AppDatabase.getInstance(null);
            if (holder.database != null) {
                holder.database.close();
            }
            holder.database = null;
            AppDatabase.instance = null;
            return null;
        });
    }

    /** Runs database work off the main thread, as the program does. */
    public static <T> T offMain(Callable<T> work) throws Exception {
        return BackgroundExecutor.getInstance().submit(work).get(20, TimeUnit.SECONDS);
    }

    /** Runs the main looper until {@code done} holds, for at most 20 s. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
