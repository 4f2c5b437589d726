/*
 * Runs DBFileDownload directly with a first URL and a second one, then reads the result its
 * callback gives and checks which files and versions remain. setUp copies the favorites DB from
 * assets and puts a download file name and a latest DB version of 20261201 into the shared
 * Configuration. The tests then check against that file name and that version.
 */
package com.dranonex.android.busanbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dranonex.android.busanbus.database.DBBusInfo;
import com.dranonex.android.busanbus.database.FavoriteDB;
import com.dranonex.android.busanbus.utils.DBFileDownload;
import com.dranonex.android.busanbus.utils.FileUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class DBFileDownloadTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Folder of the app's databases with a trailing slash, passed to both FileUtil and
     * DBFileDownload.
     */
    private final String dir = activity.getDatabasePath("bsbus.sqlite").getParent() + "/";
    /**
     * Boxed so that null can mean the callback has not run yet.
     */
    private Boolean result;

    @Before
    public void setUp() {
        FileUtil.InitFavoriteDB(activity.getAssets(), dir, "customer_info.sqlite");
        Configuration.getInstance().SetValue(AppString.JsonFieldLastDBFileName, "bsbus_download.sqlite");
        Configuration.getInstance().SetValue(AppString.JsonFieldLastDBVer, "20261201");
    }

    private boolean download(String first, String second) {
        // Reset before every run so the wait cannot end on the previous test's result.
        result = null;
        new DBFileDownload(activity, dir, "bsbus.sqlite", r -> result = r).execute(first, second);
        StubServer.idleUntil(() -> result != null);
        return result;
    }

    /** A download shorter than its Content-Length is removed and reported false. */
    @Test
    public void shortDownloadFails() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Announces 4096 bytes, writes 1024 and closes, so the client sees a truncated body.
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[1024]);
            exchange.close();
        });
        server.start();
        try {
            assertFalse(download("http://127.0.0.1:" + server.getAddress().getPort() + "/db", null));
        } finally {
            server.stop(0);
        }
        // Neither the partial download file nor the bus DB may remain, and the stored version
        // stays an empty string.
        assertFalse(new File(dir, "bsbus_download.sqlite").exists());
        assertFalse(new File(dir, "bsbus.sqlite").exists());
        assertEquals("", new FavoriteDB(0, activity).db_versionCheck());
    }

    /** When the first URL can't be opened, SECOND_DB_URL's file becomes the bus DB and its version is stored. */
    @Test
    public void secondUrlWhenFirstCannotOpen() {
        String base = StubServer.use();
        // Port 1 refuses the first URL, so a true result can only come from the db2 path on the
        // stub.
        assertTrue(download("http://127.0.0.1:1/bsbus/db/bsbus.sqlite", base + "/bsbus/db2/bsbus.sqlite"));
        // The five lines in the stub DB show that the second file was installed under the name
        // bsbus.sqlite.
        assertEquals(5, new DBBusInfo(0, activity).select_busline_list("").size());
        assertEquals("20261201", new FavoriteDB(0, activity).db_versionCheck());
    }
}
