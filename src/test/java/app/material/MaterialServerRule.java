package app.material;

import android.content.Context;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import app.util.FileUtil;

/**
 * Starts the stand-in material server (stubs/material-server) on a free loopback port with a fresh
 * data folder, and points the app at it through the setting "material_server_url".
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
        if (process != null) {
            process.destroy();
        }
        data.delete();
    }

    /** The server's base URL, e.g. http://127.0.0.1:40123/ */
    public String url() {
        return url;
    }

    /** Sets the app's material server setting to this server. */
    public void pointAppAt(Context context) {
        FileUtil.putPrefString(context, "vlog", "material_server_url", url);
    }
}
