package com.dranonex.android.busanbus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dranonex.android.busanbus.utils.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Test helper: starts the local server of stubs/ (once per option set, on a free port), points
 * the app at it through the busanbus.server setting, and runs the main looper until work is done.
 */
public final class StubServer {
    private static final Map<String, String> servers = new HashMap<>();

    /** Starts (or reuses) a server with these command-line options and points the app at it. */
    public static synchronized String use(String... options) {
        String key = String.join(" ", options);
        String base = servers.get(key);
        if (base == null) {
            try {
                List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/server.py", "--port", "0"));
                command.addAll(Arrays.asList(options));
                Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
                Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
                String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
                base = "http://127.0.0.1:" + line.substring("PORT ".length()).trim();
            } catch (Exception e) {
                throw new IllegalStateException("stub server did not start", e);
            }
            servers.put(key, base);
        }
        System.setProperty("busanbus.server", base);
        return base;
    }

    /** Runs the main looper, letting background threads work, until done holds (20 s at most). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Puts the favorites DB (as the app installs it) and the server's bus DB into the app's
     * database folder, so a screen can start without the first-start download.
     */
    public static void installDatabases(Context context, String base) throws Exception {
        File dir = context.getDatabasePath("bsbus.sqlite").getParentFile();
        dir.mkdirs();
        FileUtil.InitFavoriteDB(context.getAssets(), dir.getPath() + "/", "customer_info.sqlite");
        try (InputStream in = new URL(base + "/bsbus/db/bsbus.sqlite").openStream();
             FileOutputStream out = new FileOutputStream(new File(dir, "bsbus.sqlite"))) {
            in.transferTo(out);
        }
    }
}
